/*
 * Writes one report input as a report_input element. It holds the input's name, an optional
 * field_transformers list and an optional stage reference that carries only the stage id as idref.
 * ReportInputDefinitionUnmarshaller reads this shape back and resolves the idref against known
 * stages.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportInputDefinitionMarshaller extends AbstractMarshaller
        implements Marshaller<DataflowReportInputDefinition>,
        ReportInputDefinitionXML {

	/**
	 * Static, so every instance of this class shares one transformer marshaller.
	 */
	private static final Marshaller<FieldTransformerDefinition> fieldTransformerMarshaller = new FieldTransformerDefinitionMarshaller();

	@Override
	public void marshall(DataflowReportInputDefinition reportInputDefinition,
			Node parent) throws MarshallerException {
		Element rootElement = addElement(parent, REPORT_INPUT);
		addElement(rootElement, NAME, reportInputDefinition.getName());
		addFieldTransformerElement(rootElement,
				reportInputDefinition.getFieldTransformers());

		// Without a stage no stage element is written, and the unmarshaller then leaves the stage
		// null instead of looking one up.
		if (reportInputDefinition.getDataflowStageDefinition() != null) {
			Element stageElement = addElement(rootElement, STAGE, null);
			stageElement.setAttribute("idref", reportInputDefinition
					.getDataflowStageDefinition().getStageId());
		}

	}

	private void addFieldTransformerElement(Element rootElement,
			List<FieldTransformerDefinition> fieldTransformerDefinitions) throws MarshallerException {
		// A null list writes no field_transformers element, and an empty list writes an empty one;
		// both read back as an empty list.
		if (fieldTransformerDefinitions != null) {
			Element transformersElement = addElement(rootElement, FIELD_TRANSFORMERS, null);

			for (FieldTransformerDefinition fieldTransformerDefinition : fieldTransformerDefinitions) {
				fieldTransformerMarshaller.marshall(fieldTransformerDefinition,
						transformersElement);
			}
		}
	}

}
