/*
 * Element and attribute names for location XML, shared by the location marshaller and
 * unmarshaller; each _ATTR form is the XPath selector for that attribute.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

public interface ActivityLocationXML extends BaseXML {
	String CONCRETE_LOCATION = "concrete_location";
	String REF_LOCATION = "ref_location";
	String REF_ID = "ref_id";
	String REF_ID_ATTR = "@" + REF_ID;

	String STREAM_LOCATION = "stream_location";
	String TEMP = "temp";
	String TEMP_ATTR = "@" + TEMP;
	String URL = "url";
	String PROTOCOL = "protocol";
	String HOST = "host";
	String PORT = "port";
	String PATH = "path";
}
