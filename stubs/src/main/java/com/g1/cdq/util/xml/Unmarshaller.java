// Stand-in for the platform's Unmarshaller: builds an object from the XML under a DOM node.
package com.g1.cdq.util.xml;

import org.w3c.dom.Node;

public interface Unmarshaller<T> {

    T unmarshall(Node node) throws MarshallerException;
}
