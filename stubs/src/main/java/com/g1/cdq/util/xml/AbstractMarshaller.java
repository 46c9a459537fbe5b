// Stand-in for the platform's AbstractMarshaller: base class of the XML marshallers and
// unmarshallers, with helpers that append DOM elements and read values through XPath 1.0 paths
// evaluated relative to a context node.
package com.g1.cdq.util.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractMarshaller {

    /** Appends an empty element to an element or a document. */
    public Element addElement(Node parent, String name) {
        return addElement(parent, name, null);
    }

    /** Appends an element holding the text to an element or a document; null text: empty. */
    public Element addElement(Node parent, String name, String text) {
        Document document =
                parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        Element element = document.createElement(name);
        if (text != null) {
            element.appendChild(document.createTextNode(text));
        }
        parent.appendChild(element);
        return element;
    }

    /** Appends the data as a CDATA section; null data appends nothing. */
    public void addCDATASection(Node parent, String data) {
        if (data != null) {
            parent.appendChild(parent.getOwnerDocument().createCDATASection(data));
        }
    }

    /** The first node the path selects, in document order; null when none or context is null. */
    public Node getNode(Node context, String xpath) {
        List<Node> nodes = select(context, xpath);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** Every node the path selects, in document order; never null. */
    public NodeList getNodes(Node context, String xpath) {
        return list(select(context, xpath));
    }

    /** The child elements of the node, in document order; never null. */
    public NodeList getChildElements(Node node) {
        List<Node> elements = new ArrayList<>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add(child);
            }
        }
        return list(elements);
    }

    /** The text content of the first node the path selects (untrimmed); null when none. */
    public String getNodeValue(Node context, String xpath) {
        return getNodeValue(context, xpath, null);
    }

    public String getNodeValue(Node context, String xpath, String defaultValue) {
        Node node = getNode(context, xpath);
        String value = node != null ? node.getTextContent() : null;
        return value != null ? value : defaultValue;
    }

    /** Same as {@link #getNodeValue(Node, String)}. */
    public String getStringValue(Node context, String xpath) {
        return getNodeValue(context, xpath, null);
    }

    /** 0 when nothing is selected or the text is blank. */
    public int getIntValue(Node context, String xpath) {
        return getIntValue(context, xpath, 0);
    }

    /**
     * @throws NumberFormatException when the selected text is not blank and not an integer
     */
    public int getIntValue(Node context, String xpath, int defaultValue) {
        String value = getNodeValue(context, xpath);
        return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * @throws NumberFormatException when the selected text is not blank and not a number
     */
    public float getFloatValue(Node context, String xpath, float defaultValue) {
        String value = getNodeValue(context, xpath);
        return value == null || value.isBlank() ? defaultValue : Float.parseFloat(value.trim());
    }

    /** "true" in any case gives true; the default when nothing is selected or it is blank. */
    public boolean getBooleanValue(Node context, String xpath, boolean defaultValue) {
        String value = getNodeValue(context, xpath);
        return value == null || value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static NodeList list(List<Node> nodes) {
        return new NodeList() {
            public Node item(int index) {
                return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
            }

            public int getLength() {
                return nodes.size();
            }
        };
    }

    /**
     * Paths made only of child steps by name, optionally ending in an attribute step ("a/b", "@id",
     * "a/@id"), are walked on the DOM directly with XPath's matching rules, because the JDK's XPath
     * rescans the document up to the context node on every call. Other paths go to javax.xml.xpath.
     */
    private static List<Node> select(Node context, String xpath) {
        List<Node> nodes = new ArrayList<>();
        if (context == null) {
            return nodes;
        }
        if (!xpath.matches("([A-Za-z_][\\w.-]*/)*@?[A-Za-z_][\\w.-]*")) {
            try {
                NodeList found = (NodeList) XPathFactory.newDefaultInstance().newXPath()
                        .evaluate(xpath, context, XPathConstants.NODESET);
                for (int i = 0; i < found.getLength(); i++) {
                    nodes.add(found.item(i));
                }
                return nodes;
            } catch (XPathExpressionException e) {
                throw new IllegalArgumentException("Invalid XPath expression: " + xpath, e);
            }
        }
        nodes.add(context);
        for (String step : xpath.split("/")) {
            List<Node> next = new ArrayList<>();
            for (Node node : nodes) {
                if (step.startsWith("@")) {
                    Attr attr = node instanceof Element
                            ? ((Element) node).getAttributeNode(step.substring(1)) : null;
                    if (attr != null && attr.getNamespaceURI() == null) {
                        next.add(attr);
                    }
                    continue;
                }
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                    if (child instanceof Element && child.getNamespaceURI() == null && step.equals(name)) {
                        next.add(child);
                    }
                }
            }
            nodes = next;
        }
        return nodes;
    }
}
