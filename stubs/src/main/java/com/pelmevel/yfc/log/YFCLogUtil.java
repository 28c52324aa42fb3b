/** Stand-in for the platform's YFCLogUtil: text for log messages (XML for documents and elements). */
package com.pelmevel.yfc.log;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class YFCLogUtil {

	private static final YFCLogCategory CAT = YFCLogCategory.instance(YFCLogUtil.class);

	/** XML text for YFCDocument, YFCElement and w3c Document/Element; String.valueOf otherwise. */
	public static String toString(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof YFCDocument || o instanceof YFCElement) {
			return o.toString();
		}
		if (o instanceof org.w3c.dom.Document) {
			return YFCDocument.getDocumentFor((org.w3c.dom.Document) o).getString();
		}
		if (o instanceof org.w3c.dom.Element) {
			return new YFCElement((org.w3c.dom.Element) o).getString();
		}
		return String.valueOf(o);
	}

	public static boolean isVerboseEnabled() {
		return CAT.isVerboseEnabled();
	}
}
