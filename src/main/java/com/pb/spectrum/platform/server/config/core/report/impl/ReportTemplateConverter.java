/*
 * Converts a report engine template and its specification into the ReportTemplateConfiguration
 * that the configuration manager stores and lists. Name, table names, parameters and type come
 * from the engine template; data sets, the embedded-query flag and the template bytes come from
 * the specification.
 */
package com.pb.spectrum.platform.server.config.core.report.impl;

import com.pb.spectrum.platform.server.common.reporting.DataSetSpecification;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateParameter;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;
import com.pb.spectrum.platform.server.config.api.report.DataSetConfiguration;
import com.pb.spectrum.platform.server.config.api.report.ReportTemplateConfiguration;

import java.util.ArrayList;
import java.util.Collection;

public class ReportTemplateConverter {

	/**
	 * Parameter names kept out of the configuration's parameter list.
	 */
	private static final String PARAM_JOB_ID = "jobId";
	private static final String PARAM_TABLESPACE_ID = "tablespaceId";

	
	public ReportTemplateConfiguration translate(ReportTemplate template, ReportTemplateSpecification reportTemplateSpecification) {
		ReportTemplateConfiguration templateConfig = new ReportTemplateConfiguration();
		templateConfig.setName(template.getName());
		templateConfig.setTablenames(template.getTablenames());
		
		// A fresh list is set before the loop, which adds to it through getParameters(); for
		// example, parameters jobId, tablespaceId and region leave only region.
		templateConfig.setParameters(new ArrayList<>());
		for (ReportTemplateParameter reportTemplateParameter : template.getParameters().values())  {
			String name = reportTemplateParameter.getName();
			if (!PARAM_JOB_ID.equals(name) && !PARAM_TABLESPACE_ID.equals(name)) {
				// omit jobId/tablespaceId parameters
				templateConfig.getParameters().add(reportTemplateParameter);
			}
		}

		Collection<DataSetSpecification> dataSetSpecifications = reportTemplateSpecification.getDataSets();
		// Null data sets leave setDataSets uncalled; an empty collection yields an empty list.
		if (dataSetSpecifications != null) {
			Collection<DataSetConfiguration> dataSets = new ArrayList<>();
			for (DataSetSpecification dataSetSpecification : dataSetSpecifications) {
				DataSetConfiguration dataSetConfiguration = new DataSetConfiguration(dataSetSpecification.getName(), dataSetSpecification.isRequired(),
						dataSetSpecification.getFields());
				dataSets.add(dataSetConfiguration);
			}
			templateConfig.setDataSets(dataSets);
		}
		
		templateConfig.setHasEmbeddedQuery(reportTemplateSpecification.isHasEmbeddedQuery());
		// The bytes are copied for every type; registerTemplate keeps them only when the type is
		// Imported.
		templateConfig.setTemplate(reportTemplateSpecification.getTemplate());
		
		templateConfig.setType(template.getType());
		
		return templateConfig;
	}
	
}
