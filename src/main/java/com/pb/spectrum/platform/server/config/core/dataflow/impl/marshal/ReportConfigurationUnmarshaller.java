/*
 * Reads the report_config child of a given node back into a ReportConfiguration, mirroring
 * ReportConfigurationMarshaller. Missing boolean elements read as false. The archive path,
 * overwrite option and bitmask are read only when the archive flag is true; otherwise they stay as
 * a new ReportConfiguration has them.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportConfigurationUnmarshaller extends AbstractMarshaller implements
        Unmarshaller<ReportConfiguration>, ReportConfigurationXML {

	@Override
	public ReportConfiguration unmarshall(Node parentNode) throws MarshallerException {
		Element reportConfigElement = (Element) getNode(parentNode, REPORT_CONFIG);

		ReportConfiguration reportConfiguration = null;

		// With no report_config child the method returns null rather than an empty configuration,
		// so callers must handle null.
		if (reportConfigElement != null) {
			reportConfiguration = new ReportConfiguration();
			reportConfiguration.setDefaultOutputFormat(getNodeValue(reportConfigElement, OUTPUT_FORMAT));
			reportConfiguration.setStoreSnapshot(getBooleanValue(reportConfigElement, STORE_SNAPSHOT, false));
			
			boolean archiveFlag = getBooleanValue(reportConfigElement, ARCHIVE_REPORT, false);
			reportConfiguration.setArchiveReport(archiveFlag);
			
			// No need to get any other values if archive was not selected.
			if (archiveFlag) {
				reportConfiguration.setArchivePath(getNodeValue(reportConfigElement, ARCHIVE_PATH));
				reportConfiguration.setArchiveOverwriteExisting(getBooleanValue(reportConfigElement, OVERWRITE, false));
				// Unlike the boolean options, the bitmask is read without a default argument.
				reportConfiguration.setArchiveOutputFilenameTemplateBitmask(getIntValue(reportConfigElement, ARCHIVE_BITMASK));
			}
			
		}
		return reportConfiguration;
	}
}
