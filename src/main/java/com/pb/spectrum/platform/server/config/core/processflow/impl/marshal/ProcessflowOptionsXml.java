/*
 * Element names for the processflow options XML used by both options marshallers; activity-level
 * names come from ActivityXML.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

public interface ProcessflowOptionsXml extends ActivityXML {
	
	public static final String PROCESS_FLOW_OPTIONS = "processflow_options";
	public static final String ACTIVITY_OPTIONS = "activity_options";
	public static final String ACTIVITY_OPTION = "activity_option";
	public static final String ACTIVITY_LABEL = "activity_label";

	public static final String DESTINATIONS = "destinations";
	public static final String DESTINATION = "destination";

}
