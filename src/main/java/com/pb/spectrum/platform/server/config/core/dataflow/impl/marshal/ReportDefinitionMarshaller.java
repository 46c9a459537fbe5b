/*
 * Writes a dataflow report definition as a report element. The report id goes in an attribute, and
 * each scalar setting gets its own child element. The parameter map goes in a properties element,
 * and a report_inputs element holds one report_input per input. Parameters are handed to
 * DefinitionPropertyBuilder and inputs to ReportInputDefinitionMarshaller.
 * ReportDefinitionUnmarshaller reads the same names back.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportDefinitionMarshaller extends AbstractMarshaller implements
        Marshaller<DataflowReportDefinition>, ReportDefinitionXML {

	private DefinitionPropertyBuilder definitionPropertyBuilder;

	public ReportDefinitionMarshaller() {
		definitionPropertyBuilder = new DefinitionPropertyBuilder();
	}

	@Override
	public void marshall(DataflowReportDefinition reportDefinition, Node parent)
			throws MarshallerException {
		Element rootElement = addElement(parent, REPORT);
		rootElement.setAttribute("id", reportDefinition.getReportId());
		addElement(rootElement, LABEL, reportDefinition.getLabel());
		addElement(rootElement, TEMPLATE_NAME, reportDefinition.getReportTemplateName());
		addElement(rootElement, OUTPUT_FORMAT, reportDefinition.getOutputFormat());
		addElement(rootElement, TABLESPACE, reportDefinition.getTablespaceId());
		addElement(rootElement, DATA_SOURCE_CONNECTION_NAME,
				reportDefinition.getDataSourceConnectionName());
		// Always written, as "true" or "false". The unmarshaller falls back to true only when this
		// element is absent.
		addElement(rootElement, USE_EMBEDDED_QUERY,
				String.valueOf(reportDefinition.isUseEmbeddedQuery()));

		addParametersElement(rootElement, PARAMETERS,
				reportDefinition.getParameters());

		addReportInputs(rootElement, reportDefinition.getReportInputs());

	}

	/**
	 * Protected so a subclass can change how the parameter map is written; marshall passes
	 * PARAMETERS, whose value is properties.
	 */
	@SuppressWarnings("unchecked")
	protected void addParametersElement(Element rootElement, String name,
			Map<String, String> parameters) throws MarshallerException {
		definitionPropertyBuilder.marshall(rootElement, name, parameters);
	}

	private void addReportInputs(Element rootElement,
			Set<DataflowReportInputDefinition> reportInputs)
			throws MarshallerException

	{
		// A null set writes no report_inputs element, while an empty set writes an empty one; the
		// unmarshaller turns both into an empty set. Input elements follow the set's iteration
		// order.
		if (reportInputs != null) {
			final Marshaller<DataflowReportInputDefinition> reportInputMarshaller = new ReportInputDefinitionMarshaller();
			final Element reportInputsElement = addElement(rootElement,
                    REPORT_INPUTS, null);

			for (DataflowReportInputDefinition reportInput : reportInputs) {
				reportInputMarshaller.marshall(reportInput,
						reportInputsElement);
			}
		}
	}

}
