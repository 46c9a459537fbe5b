/*
 * Writes a report configuration as a report_config element. The output format and snapshot flag
 * are always written, and the archive settings only when archiving is on.
 * ReportConfigurationUnmarshaller reads it back, treating absent flags as false.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportConfigurationMarshaller extends AbstractMarshaller implements
        Marshaller<ReportConfiguration>, ReportConfigurationXML {

	@Override
	public void marshall(ReportConfiguration reportConfiguration, Node parent)
			throws MarshallerException {
		
		Element rootElement = addElement(parent, REPORT_CONFIG);
		addElement(rootElement, OUTPUT_FORMAT,
				reportConfiguration.getDefaultOutputFormat());
		addElement(rootElement, STORE_SNAPSHOT, 
				String.valueOf(reportConfiguration.getStoreSnapshot()));
		
		// No need to output any other values if archive was not selected.
		if (reportConfiguration.getArchiveReport()) {
		
			// This block runs only when archiving is on, so archive_report is only ever written as
			// "true". With archiving off, the element is left out and the unmarshaller's false
			// default restores the flag.
			addElement(rootElement, ARCHIVE_REPORT,
					String.valueOf(reportConfiguration.getArchiveReport()));
			addElement(rootElement, ARCHIVE_PATH,
					reportConfiguration.getArchivePath());
			addElement(rootElement, OVERWRITE,
					String.valueOf(reportConfiguration.getArchiveOverwriteExisting()));
			addElement(rootElement, ARCHIVE_BITMASK,
					String.valueOf(reportConfiguration.getArchiveOutputFilenameTemplateBitmask()));

		}

	}

}
