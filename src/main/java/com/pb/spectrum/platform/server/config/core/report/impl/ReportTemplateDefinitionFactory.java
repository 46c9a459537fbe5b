/*
 * Turns an XML report template stream into an Imported ReportTemplateDefinition. The whole stream
 * is buffered first, so the same bytes can be parsed as XML and then stored unchanged; the name is
 * the root element's name attribute. The stream is left open for the caller to close.
 */
package com.pb.spectrum.platform.server.config.core.report.impl;

import com.g1.cdq.util.XMLUtil;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportType;
import com.pb.spectrum.platform.server.config.api.report.ReportConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

public class ReportTemplateDefinitionFactory {
	
	private static final String NAME = "name";

	public ReportTemplateDefinition create(InputStream inputStream) throws ReportConfigurationException {
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			IOUtils.copy(inputStream, baos);
			byte[] template = baos.toByteArray();
			
			Document document = XMLUtil.createDocument(new ByteArrayInputStream(template));

			String name = XMLUtil.getAttribute(document.getDocumentElement(), NAME);
			if (name == null) {
				throw new ReportConfigurationException("Unable to read name from Jasper Report file");
			}

			return new ReportTemplateDefinition(name, template, ReportType.Imported);
		}
		catch (Exception e) {
			throw new ReportConfigurationException(e);
		}
	}
}
