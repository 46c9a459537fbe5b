/*
 * Contract for building one object from a DOM node, with a context map shared across calls.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

import java.util.Map;

import org.w3c.dom.Node;

public interface Unmarshaller {

	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException;

}
