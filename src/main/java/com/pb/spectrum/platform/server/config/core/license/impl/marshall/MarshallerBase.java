/*
 * Shared DOM helpers for the license marshallers and unmarshallers: parsing XML text into
 * documents, appending child elements and attributes, serializing a node back to text, and reading
 * child elements and their typed values. Reads look only at direct children of the given element,
 * never deeper descendants. The typed getters fall back to defaults when the child element is
 * absent, but parse its text strictly when it is present.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MarshallerBase {

	/**
	 * Parse failures, and a parser that rejects one of the features, are wrapped in an unchecked
	 * RuntimeException rather than a checked one.
	 */
	public static Document createDocument(InputStream xml) {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = 
					documentBuilderFactory.newDocumentBuilder();
			return documentBuilder.parse(xml);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A null xml throws NullPointerException here, before the try block of the stream overload, so
	 * it is not wrapped.
	 */
	public static Document createDocument(String xml) {
		return createDocument(new ByteArrayInputStream(xml.getBytes()));
	}

	/**
	 * A null value leaves the new element empty, which is how callers create container elements
	 * with this overload.
	 */
	public Element addElement(Element parent, String name, String value) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		child.setTextContent(value);
		return child;
	}

	public Element addElement(Document parent, String name) {
		Element child = parent.createElement(name);
		parent.appendChild(child);
		return child;
	}

	public Element addElement(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * A null value is skipped, so the attribute is absent rather than written empty.
	 */
	public void addAttribute(Element parent, String name, String value) {
		if(value != null) {
			parent.setAttribute(name, value);
		}
	}

	/**
	 * Returns the XML representation for the given node
	 * @param node The starting node from which to extract the XML
	 * @return An XML string representation without XML declaration.
	 * @throws DocumentException 
	 */
	public String asXML(Node node) throws DocumentException
	{
		try
		{
			TransformerFactory transFactory = TransformerFactory.newInstance();
	        Transformer transformer = transFactory.newTransformer();
	        StringWriter buffer = new StringWriter();
	        // The identity transformer copies the node with its own start and end tags; dropping
	        // the declaration lets the result be stored as a fragment and reparsed later.
	        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        transformer.transform(new DOMSource(node),
	                new StreamResult(buffer));
	        return buffer.toString();
		}
		catch(TransformerException e)
		{
			throw new DocumentException(e);
		}
	}

	/**
	 * Matches direct children by exact, case-sensitive node name in document order; copying them
	 * into a list makes the returned NodeList a snapshot that later DOM edits do not change.
	 */
	public NodeList getElements(Element element, String elementName) {
		assert element != null : "element cannot be null";
		final List<Element> elements = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i=0; i<children.getLength(); ++i) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				if (childNode.getNodeName().equals(elementName)) {
					elements.add((Element)childNode);
				}
			}
		}
		return new NodeList() {
			public Node item(int index) {
				// An index at or past the end returns null, which is how getFirstElement yields
				// null when no child matched.
				return (index < elements.size()) ? elements.get(index) : null;
			}
			public int getLength() {
				return elements.size();
			}
		};
	}

	/**
	 * Returns first matching element in case one of the name equals given name
	 * from element parameter object's childnodes.
	 * @param element
	 * @param elementName
	 * @return first matching element in case one of the name equals given name
	 * from element parameter object's childnodes, null otherwise.
	 */
	public Element getFirstElement(Element element, String elementName) {
		NodeList nodeList = getElements(element, elementName);
		return (Element)nodeList.item(0);
	}

	/**
	 * Returns the text of the first matching child, including text of its descendants; null when
	 * there is no such child, an empty string when it exists but is empty.
	 */
	String getElementValue(Element element, String elementName) {
		Element valueElement = getFirstElement(element, elementName);
		return valueElement != null ? valueElement.getTextContent() : null;
	}

	int getElementIntegerValue(Element element, String elementName) {
		return getElementIntegerValue(element, elementName, 0);
	}

	/**
	 * For example, text "5" gives 5 and a missing element gives defaultValue, but text " 5" or
	 * "abc" throws NumberFormatException.
	 */
	int getElementIntegerValue(Element element, String elementName, int defaultValue) {
		String value = getElementValue(element, elementName);
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	long getElementLongValue(Element element, String elementName) {
		return getElementLongValue(element, elementName, 0);
	}

	private long getElementLongValue(Element element, String elementName, long defaultValue) {
		String value = getElementValue(element, elementName);
		return value != null ? Long.parseLong(value) : defaultValue;
	}

	/**
	 * A missing element gives false, since Boolean.parseBoolean(null) is false; only "true" in any
	 * letter case gives true.
	 */
	boolean getElementBooleanValue(Element element, String elementName) {
		String value = getElementValue(element, elementName);
		return Boolean.parseBoolean(value);
	}

	/**
	 * Keeps every element child whatever its name; item() must get an index below getLength(),
	 * since any other index reaches ArrayList.get and throws IndexOutOfBoundsException.
	 */
	public NodeList getElements(Element element) {
		assert element != null : "element cannot be null";
		final List<Element> elements = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i=0; i<children.getLength(); ++i) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element)childNode);
			}
		}
		return new NodeList() {
			public Node item(int index) {
				return elements.get(index);
			}
			public int getLength() {
				return elements.size();
			}
		};
	}

	/**
	 * Skips text, comment and other non-element nodes such as whitespace between tags; returns
	 * null when there are no element children.
	 */
	Element findFirstChildElement(Element element) {
		NodeList children = element.getChildNodes();
		for (int i=0; i<children.getLength(); ++i) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				return (Element)childNode;
			}
		}
		return null;
	}

	/**
	 * Failures become the checked DocumentException so marshallers can rethrow them as
	 * LicenseMarshallException; a null xml fails inside the try and is wrapped too.
	 */
	static Document parseXML(String xml) throws DocumentException {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = 
					documentBuilderFactory.newDocumentBuilder();
			return documentBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
		} catch (Exception e) {
			throw new DocumentException(e);
		}
	}

}
