// Stand-in for the platform's Marshaller: writes an object as XML under a given DOM parent node.
package com.g1.cdq.util.xml;

import org.w3c.dom.Node;

public interface Marshaller<T> {

    /**
     * @param parent the element or document the new XML is appended to
     */
    void marshall(T object, Node parent) throws MarshallerException;
}
