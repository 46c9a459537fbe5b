/*
 * Rebuilds a dataflow report definition from the report element written by
 * ReportDefinitionMarshaller. Scalar settings are read by element name, and parameters come from
 * DefinitionPropertyBuilder. Each report_input is handed to a ReportInputDefinitionUnmarshaller
 * that gets the same stage set, which it uses to resolve stage references.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDefinitionUnmarshaller extends AbstractMarshaller implements
		Unmarshaller<DataflowReportDefinition>, ReportDefinitionXML {

	/**
	 * Stages that report inputs may refer to by id. The set is passed unchanged to each
	 * ReportInputDefinitionUnmarshaller this class creates.
	 */
	private Set<DataflowStageDefinition> stages;

	private DefinitionPropertyBuilder definitionPropertyBuilder;

	public ReportDefinitionUnmarshaller(Set<DataflowStageDefinition> stages) {
		this.stages = stages;

		this.definitionPropertyBuilder = new DefinitionPropertyBuilder();
	}

	@Override
	public DataflowReportDefinition unmarshall(Node parent)
			throws MarshallerException {
		DataflowReportDefinition reportDefinition = new DataflowReportDefinition();

		reportDefinition.setReportId(getNodeValue(parent, "@id"));
		reportDefinition.setReportTemplateName(getNodeValue(parent, TEMPLATE_NAME));
		reportDefinition.setLabel(getNodeValue(parent, LABEL));
		reportDefinition.setOutputFormat(getNodeValue(parent, OUTPUT_FORMAT));
		reportDefinition.setTablespaceId(getNodeValue(parent, TABLESPACE));
		reportDefinition.setDataSourceConnectionName(getNodeValue(parent, DATA_SOURCE_CONNECTION_NAME));
		// Defaults to true when the element is absent, so a report without use_embedded_query
		// reads as using the embedded query.
		reportDefinition.setUseEmbeddedQuery(getBooleanValue(parent, USE_EMBEDDED_QUERY, true));

		reportDefinition.setParameters(getParameters(parent));
		
		reportDefinition.setReportInputs(getReportInputs(parent));

		return reportDefinition;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getParameters(Node parent)
			throws MarshallerException {
		Map<String, String> params = null;
		Element parametersElement = (Element) getNode(parent, PARAMETERS);
		if (parametersElement != null) {
			params = definitionPropertyBuilder.getProperties(parametersElement);
		}
		// A missing properties element and a null result from the builder both give
		// Collections.EMPTY_MAP. That map is immutable, so adding to it throws
		// UnsupportedOperationException.
		return params != null ? params : Collections.EMPTY_MAP;
	}

	private Set<DataflowReportInputDefinition> getReportInputs(Node parent)
			throws MarshallerException {
		Unmarshaller<DataflowReportInputDefinition> unmarshaller = new ReportInputDefinitionUnmarshaller(stages);
		// Inputs are collected in a HashSet, so inputs that are equal by their equals method
		// collapse into one. A missing report_inputs element gives an empty set, never null. An
		// input naming an unknown stage makes the inner unmarshaller throw IllegalStateException.
		Set<DataflowReportInputDefinition> reportInputs = new HashSet<>();
		Element reportInputsElement = (Element) getNode(parent, REPORT_INPUTS);
		if (reportInputsElement != null) {
			NodeList nodeList = getNodes(reportInputsElement, "report_input");
			for (int i = 0; i < nodeList.getLength(); i++) {
				reportInputs.add(unmarshaller.unmarshall(nodeList.item(i)));
			}
		}
		return reportInputs;
	}

}
