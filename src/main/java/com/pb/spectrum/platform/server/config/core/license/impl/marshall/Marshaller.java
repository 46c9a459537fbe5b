/*
 * Contract for writing one object as XML beneath a given DOM parent node.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import org.w3c.dom.Node;

public interface Marshaller {

	public void marshall(Object object, Node parent) throws LicenseMarshallException;

}
