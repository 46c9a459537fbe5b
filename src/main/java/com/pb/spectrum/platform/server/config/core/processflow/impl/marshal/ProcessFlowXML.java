/*
 * Element and attribute names for the process flow XML format. Each "@" constant is built from its
 * plain name, so the attribute path used when reading always matches the name.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

public interface ProcessFlowXML extends BaseXML 
{
	public static final String SCHEMA_VERSION = "schema_version";
	public static final String SCHEMA_VERSION_ATTR = "@" + SCHEMA_VERSION;
	public static final String SCHEMA_VERSION_VALUE = "6.0";
	
	public static final String PROCESS_FLOW = "process_flow";

	public static final String CREATED_BY = "created_by";
	public static final String CREATED_DATE = "created_date";
	public static final String LAST_MODIFIED_BY = "last_modified_by";
	public static final String LAST_MODIFIED_DATE = "last_modified_date";	
	
	public static final String EXPOSED = "exposed";
	public static final String EXPOSED_ATTR = "@" + EXPOSED;
	
	public static final String ACTIVITIES = "activities";
	public static final String TRANSITIONS = "transitions";
	
	public static final String PROPERTIES = "properties";
	
	public static final String NOTIFICATIONS = "notifications";
}
