// Stand-in for the platform's YCPUtils: XML helpers.
package com.pelmevel.shared.ycp.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** XML helpers. */
public class YCPUtils {

	private YCPUtils() {
	}

	/** A new document whose root is a deep copy of the element; the element itself is not changed. */
	public static YFCDocument getNewDocumentFor(YFCElement element) {
		YFCDocument doc = YFCDocument.createDocument();
		if (element != null) {
			doc.appendChild(doc.importNode(element, true));
		}
		return doc;
	}
}
