// Stand-in for the platform's YCPBarcodeTranslator: the interface of barcode translators.
package com.pelmevel.shared.ycp.bct;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

/** Translates a scanned barcode into the records it names. */
public interface YCPBarcodeTranslator {

	YFCDocument translateBarcode(YFSContext ctx, YFCDocument inDoc);
}
