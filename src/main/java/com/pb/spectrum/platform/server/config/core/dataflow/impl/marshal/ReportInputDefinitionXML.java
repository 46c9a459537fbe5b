/*
 * Element names shared by ReportInputDefinitionMarshaller and its unmarshaller; the stage element
 * holds the referenced stage's id in idref.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/*******************************************************************************
 * XML Constants for report inputs.
 ******************************************************************************/
public interface ReportInputDefinitionXML extends BaseXML {
	String REPORT_INPUT = "report_input";
	String NAME = "name";
	String FIELD_TRANSFORMERS = "field_transformers";
	String STAGE = "stage";
}
