// Stand-in for the platform's YFSQueryInputManager: builds the query-input form from a template and lets subclasses fill it.
package com.pelmevel.yfs.common;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCException;

/**
 * The query-input form is read from the resource templates/queryInput.xml (a fresh copy per call).
 * Every element with a MasterDataId attribute is a master-data node, handed to
 * populateMasterDataNode; every element with a NameValueNodeId attribute is a name/value node,
 * handed to processNameValueNode. Both get the input parameters as a HashMap.
 */
public class YFSQueryInputManager extends YFCObject {

	public static final String TEMPLATE_RESOURCE = "templates/queryInput.xml";

	/** The form template is missing or unreadable. */
	public static final String ERR_TEMPLATE = "YFS_QUERY_INPUT_0001";

	public YFSQueryInputManager() {
	}

	/** The query-input form with its master-data and name/value nodes filled for inBuf. */
	public YFCDocument getQueryInputXML(YFSContext ctx, Map inBuf) {
		HashMap buf = asHashMap(inBuf);
		YFCDocument doc = readTemplate();
		YFCElement root = doc.getDocumentElement();
		// Snapshot first: the hooks change the tree.
		List<YFCElement> masterData = new ArrayList<YFCElement>();
		List<YFCElement> nameValue = new ArrayList<YFCElement>();
		collect(root, masterData, nameValue);
		for (YFCElement node : masterData) {
			populateMasterDataNode(ctx, node, buf);
		}
		for (YFCElement node : nameValue) {
			processNameValueNode(ctx, node, buf);
		}
		return doc;
	}

	/** Fills a master-data node (e.g. with its choices); nothing in the base. */
	public void populateMasterDataNode(YFSContext ctx, YFCElement masterDataNode, Map inBuf) {
	}

	/** Expands a name/value node; the base hands it to getQueryInputNameValueNode. */
	public void processNameValueNode(YFSContext ctx, YFCElement leafNode, Map inBuf) {
		getQueryInputNameValueNode(ctx, leafNode, inBuf);
	}

	/** The default expansion of a name/value node; nothing in the base. */
	public void getQueryInputNameValueNode(YFSContext ctx, YFCElement leafNode, Map inBuf) {
	}

	// ------------------------------------------------------------------ helpers for subclasses

	/** Removes every child node (elements, text, comments) of the element. */
	protected void removeChildNodes(YFSContext ctx, YFCElement elem) {
		if (elem == null) {
			return;
		}
		Element e = elem.getDOMNode();
		while (e.getFirstChild() != null) {
			e.removeChild(e.getFirstChild());
		}
	}

	/** The string without any whitespace (null stays null). */
	protected String removeBlankSpaces(String s) {
		return s == null ? null : s.replaceAll("\\s+", "");
	}

	/**
	 * A new element named elemName, owned by the template's document and not attached, with the
	 * template's attributes and children, then Description=sDescription and Value=sValue; when
	 * inBuf holds elemName, that entered value as InputValue. Null when elemName is void or not a
	 * valid element name.
	 */
	protected YFCElement createNameValueNode(YFSContext ctx, YFCElement template, String elemName, String sDescription,
			String sValue, Map inBuf) {
		if (template == null || isVoid(elemName)) {
			return null;
		}
		Element t = template.getDOMNode();
		Element e;
		try {
			e = t.getOwnerDocument().createElement(elemName.trim());
		} catch (DOMException ex) {
			return null;
		}
		NamedNodeMap attrs = t.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			e.setAttribute(a.getNodeName(), a.getNodeValue());
		}
		for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling()) {
			e.appendChild(n.cloneNode(true));
		}
		YFCElement out = new YFCElement(e);
		if (sDescription != null) {
			out.setAttribute("Description", sDescription);
		}
		if (sValue != null) {
			out.setAttribute("Value", sValue);
		}
		if (inBuf != null && inBuf.get(elemName) != null) {
			out.setAttribute("InputValue", String.valueOf(inBuf.get(elemName)));
		}
		return out;
	}

	// ------------------------------------------------------------------ internals

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static HashMap asHashMap(Map inBuf) {
		if (inBuf instanceof HashMap) {
			return (HashMap) inBuf;
		}
		return inBuf == null ? new HashMap() : new HashMap(inBuf);
	}

	private static void collect(YFCElement elem, List<YFCElement> masterData, List<YFCElement> nameValue) {
		if (elem.getAttribute("MasterDataId") != null) {
			masterData.add(elem);
		}
		if (elem.getAttribute("NameValueNodeId") != null) {
			nameValue.add(elem);
		}
		YFCNodeList children = elem.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			collect(children.item(i), masterData, nameValue);
		}
	}

	private YFCDocument readTemplate() {
		ClassLoader cl = YFSQueryInputManager.class.getClassLoader();
		try (InputStream in = cl.getResourceAsStream(TEMPLATE_RESOURCE)) {
			if (in == null) {
				YFCException e = new YFCException(ERR_TEMPLATE);
				e.setAttribute("Resource", TEMPLATE_RESOURCE);
				throw e;
			}
			return YFCDocument.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			YFCException ex = new YFCException(e, ERR_TEMPLATE);
			ex.setAttribute("Resource", TEMPLATE_RESOURCE);
			throw ex;
		}
	}
}
