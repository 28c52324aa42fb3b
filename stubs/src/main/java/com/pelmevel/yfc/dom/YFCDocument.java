/** Stand-in for the platform's YFCDocument: a wrapper over an org.w3c.dom.Document. */
package com.pelmevel.yfc.dom;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

public class YFCDocument {

	private static final DocumentBuilderFactory BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();

	static {
		BUILDER_FACTORY.setNamespaceAware(false);
		BUILDER_FACTORY.setExpandEntityReferences(false);
		try {
			BUILDER_FACTORY.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			BUILDER_FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the defaults are used
		}
	}

	private final Document document;

	private YFCDocument(Document document) {
		this.document = document;
	}

	/** Wraps the same DOM (edits are shared); null for null. */
	public static YFCDocument getDocumentFor(Document document) {
		return document == null ? null : new YFCDocument(document);
	}

	/** Parses XML text; a parse failure is an unchecked YFCException. */
	public static YFCDocument getDocumentFor(String xml) {
		try {
			return parse(xml);
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			YFCException ex = new YFCException(e, "YFC_XML_PARSE_ERROR");
			ex.setAttribute("XML", xml);
			throw ex;
		}
	}

	/** Parses XML text. Whitespace-only text between elements is dropped. */
	public static YFCDocument parse(String xml) throws Exception {
		Document doc = newBuilder().parse(new InputSource(new StringReader(xml)));
		removeWhitespaceText(doc.getDocumentElement());
		return new YFCDocument(doc);
	}

	/** A document with no root element. */
	public static YFCDocument createDocument() {
		try {
			return new YFCDocument(newBuilder().newDocument());
		} catch (ParserConfigurationException e) {
			throw new YFCException(e, "YFC_XML_PARSER_CONFIGURATION");
		}
	}

	public static YFCDocument createDocument(String rootName) {
		YFCDocument doc = createDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilder builder;
		synchronized (BUILDER_FACTORY) {
			builder = BUILDER_FACTORY.newDocumentBuilder();
		}
		// Errors are thrown to the caller instead of being printed.
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return builder;
	}

	private static void removeWhitespaceText(Node node) {
		if (node == null) {
			return;
		}
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeWhitespaceText(child);
			}
			child = next;
		}
	}

	/** XML text of a node, without an XML declaration. */
	static String serialize(Node node) {
		try {
			Transformer t;
			synchronized (TRANSFORMER_FACTORY) {
				t = TRANSFORMER_FACTORY.newTransformer();
			}
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "no");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (TransformerException e) {
			throw new YFCException(e, "YFC_XML_SERIALIZE_ERROR");
		}
	}

	/** The root element, or null when there is none. */
	public YFCElement getDocumentElement() {
		Element root = document.getDocumentElement();
		return root == null ? null : new YFCElement(root);
	}

	public Document getDocument() {
		return document;
	}

	public YFCDocument getOwnerDocument() {
		return this;
	}

	/** A new element owned by this document and not yet attached. */
	public YFCElement createElement(String name) {
		return new YFCElement(document.createElement(name));
	}

	/** Sets the root element; an element from another document is copied in first. */
	public YFCElement appendChild(YFCElement element) {
		Element e = element.getDOMNode();
		if (e.getOwnerDocument() != document) {
			e = (Element) document.importNode(e, true);
		}
		document.appendChild(e);
		return new YFCElement(e);
	}

	/** A copy of the element owned by this document, not attached. */
	public YFCElement importNode(YFCElement element, boolean deep) {
		return new YFCElement((Element) document.importNode(element.getDOMNode(), deep));
	}

	/** Localized output is not made here: no localized strings ship, so the locale is not kept. */
	public void setLocale(YFCLocale locale) {
	}

	/** The XML text; "" when there is no root. */
	public String getString() {
		return document.getDocumentElement() == null ? "" : serialize(document);
	}

	@Override
	public String toString() {
		return getString();
	}
}
