/** Stand-in for the platform's YFCElement: a wrapper over an org.w3c.dom.Element. */
package com.pelmevel.yfc.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;

public class YFCElement extends YFCObject {

	private final Element element;

	public YFCElement(Element element) {
		if (element == null) {
			throw new IllegalArgumentException("element is null");
		}
		this.element = element;
	}

	public Element getDOMNode() {
		return element;
	}

	public String getNodeName() {
		return element.getNodeName();
	}

	public String getTagName() {
		return element.getTagName();
	}

	// ---- attributes

	/** The value, or null when the attribute is absent. */
	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/** The value, or the default when the attribute is absent. */
	public String getAttribute(String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	public void setAttribute(String name, int value) {
		element.setAttribute(name, String.valueOf(value));
	}

	public void setAttribute(String name, double value) {
		element.setAttribute(name, String.valueOf(value));
	}

	public void removeAttribute(String name) {
		element.removeAttribute(name);
	}

	public boolean hasAttribute(String name) {
		return element.hasAttribute(name);
	}

	/** 0 when absent or blank; a decimal value is truncated. */
	public int getIntAttribute(String name) {
		String v = getAttribute(name);
		if (v == null || v.trim().length() == 0) {
			return 0;
		}
		v = v.trim();
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return (int) Double.parseDouble(v);
		}
	}

	/** "Y" or "true" (any case) is true; false when absent. */
	public boolean getBooleanAttribute(String name) {
		return getBooleanAttribute(name, false);
	}

	/** "Y" or "true" (any case) is true, other values false; the default when absent or blank. */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		String v = getAttribute(name);
		if (v == null || v.trim().length() == 0) {
			return defaultValue;
		}
		v = v.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
	}

	/** The attribute parsed as a timestamp, or null when absent or blank. */
	public YTimestamp getYTimestampAttribute(String name) {
		String v = getAttribute(name);
		if (v == null || v.trim().length() == 0) {
			return null;
		}
		return new YTimestamp(v);
	}

	/** Attribute name to value, in document order. */
	public Map<String, String> getAttributes() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			map.put(a.getName(), a.getValue());
		}
		return map;
	}

	// ---- children

	private List<YFCElement> childElements(String name) {
		List<YFCElement> list = new ArrayList<YFCElement>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getNodeName()))) {
				list.add(new YFCElement((Element) n));
			}
		}
		return list;
	}

	/** The first direct child with the name, or null. */
	public YFCElement getChildElement(String name) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return new YFCElement((Element) n);
			}
		}
		return null;
	}

	/** The first direct child with the name; when missing and create is true, a new appended child. */
	public YFCElement getChildElement(String name, boolean create) {
		YFCElement child = getChildElement(name);
		if (child == null && create) {
			child = createChild(name);
		}
		return child;
	}

	/** The element children (a snapshot). */
	public YFCIterable<YFCElement> getChildren() {
		return new YFCIterable<YFCElement>(childElements(null));
	}

	/** The element children with the name (a snapshot). */
	public YFCIterable<YFCElement> getChildren(String name) {
		return new YFCIterable<YFCElement>(childElements(name));
	}

	/** The element children. */
	public YFCNodeList getChildNodes() {
		return new YFCNodeList(childElements(null));
	}

	/** True when the element has element children. */
	public boolean hasChildNodes() {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	/** The descendants with the name, at any depth (a snapshot, in document order). */
	public YFCNodeList getElementsByTagName(String name) {
		NodeList nl = element.getElementsByTagName(name);
		List<YFCElement> list = new ArrayList<YFCElement>(nl.getLength());
		for (int i = 0; i < nl.getLength(); i++) {
			list.add(new YFCElement((Element) nl.item(i)));
		}
		return new YFCNodeList(list);
	}

	/** A new child element, appended. */
	public YFCElement createChild(String name) {
		Element child = element.getOwnerDocument().createElement(name);
		element.appendChild(child);
		return new YFCElement(child);
	}

	/** Appends the element; one from another document is copied in (deep) and the copy appended. */
	public YFCElement appendChild(YFCElement child) {
		Element e = child.element;
		if (e.getOwnerDocument() != element.getOwnerDocument()) {
			e = (Element) element.getOwnerDocument().importNode(e, true);
		}
		element.appendChild(e);
		return new YFCElement(e);
	}

	/** Appends a deep copy of the element (from any document) and returns the copy. */
	public YFCElement importNode(YFCElement other) {
		Element copy = (Element) element.getOwnerDocument().importNode(other.element, true);
		element.appendChild(copy);
		return new YFCElement(copy);
	}

	public YFCElement removeChild(YFCElement child) {
		element.removeChild(child.element);
		return child;
	}

	/** A detached copy owned by the same document. */
	public YFCElement cloneNode(boolean deep) {
		return new YFCElement((Element) element.cloneNode(deep));
	}

	/** The parent element, or null at the root or when detached. */
	public YFCElement getParentElement() {
		Node p = element.getParentNode();
		return (p != null && p.getNodeType() == Node.ELEMENT_NODE) ? new YFCElement((Element) p) : null;
	}

	/** The document that owns this element (the same DOM). */
	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(element.getOwnerDocument());
	}

	// ---- text and identity

	/** This element's XML. */
	public String getString() {
		return YFCDocument.serialize(element);
	}

	@Override
	public String toString() {
		return getString();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof YFCElement) && ((YFCElement) o).element == element;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(element);
	}
}
