package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/*******************************************************************************
 * XML Constants for report configs.
 ******************************************************************************/
public interface ReportConfigurationXML extends BaseXML {
	
	/**
	 * The top-level element denoting report configuration.
	 */
	String REPORT_CONFIG = "report_config";

	/**
	 * Option to specify whether or not to store snapshot with report.
	 */
	String STORE_SNAPSHOT = "store_snapshot";
	
	/**
	 * Report archive option specified by user.
	 */
	String ARCHIVE_REPORT = "archive_report";
	
	/**
	 * Report overwrite option specified by user.
	 */
	String OVERWRITE = "overwrite";
	
	/**
	 * The default output format for the report.
	 */
	String OUTPUT_FORMAT = "output_format";
	
	/**
	 * The bitmask option for report filename template.
	 */
	String ARCHIVE_BITMASK = "archive_bitmask";

	/**
	 * The path the report is archived to.
	 */
	String ARCHIVE_PATH = "archive_path";
}
