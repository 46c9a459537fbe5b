/*
 * Element and attribute names for activity XML, shared by ActivityMarshaller and
 * ActivityUnmarshaller; each _ATTR form is the XPath selector for the same-named attribute.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

public interface ActivityXML extends BaseXML {
	String ACTIVITY = "activity";

	String ACTIVITY_NAME = "activity_name";
	String ACTIVITY_TYPE = "activity_type";
	String LABEL = "label";

	String SPLIT = "split";
	String JOIN = "join";
	String TYPE = "type";
	String TYPE_ATTR = "@" + TYPE;

    String TRANSITION = "transition";
	String REF_ID = "ref_id";
	String REF_ID_ATTR = "@" + REF_ID;

    String SETTINGS = "settings";
    
	String INPUTS = "inputs";
	String OUTPUTS = "outputs";
}
