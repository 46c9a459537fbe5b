package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/*******************************************************************************
 * XML Constants for reports.
 ******************************************************************************/
public interface ReportDefinitionXML extends BaseXML {

	/**
	 * The root report element.
	 */
	String REPORT = "report";

	/**
	 * The name of the template used by the report engine to render a report.
	 */
	String TEMPLATE_NAME = "template_name";

    /**
     * The output format for the report.
     */
    String OUTPUT_FORMAT = "output_format";

	/**
	 * The label of a dataflow report.
	 */
	String LABEL = "label";
    
    /**
     * The tablespace of the report.
     */
    String TABLESPACE = "tablespace";

	/**
	 * An element that describes the type of report in a dataflow.
	 */
	String TYPE = "type";

	/**
	 * Element that describes the data source connection name.
	 */
	String DATA_SOURCE_CONNECTION_NAME = "data_source_connection";

	/**
	 * An element that specifies whether the report should use embedded queries.
	 */
	String USE_EMBEDDED_QUERY = "use_embedded_query";
	
	/**
	 * An element used to hold the report parameters.
	 */
	String PARAMETERS = "properties";

	/**
	 * An element used to hold a list of report inputs.
	 */
	String REPORT_INPUTS = "report_inputs";

}
