/*
 * Rebuilds a report input from a report_input element: its name, any field transformers and the
 * stage it references. The stage is not read from the XML but looked up by id in the stage set
 * given to the constructor. That set must therefore hold every stage the inputs point at; an
 * unknown id stops unmarshalling with an IllegalStateException.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportInputDefinitionUnmarshaller extends AbstractMarshaller
		implements Unmarshaller<DataflowReportInputDefinition>,
		ReportInputDefinitionXML {

	/**
	 * Held by reference from the constructor and searched in full on each lookup.
	 */
	private Set<DataflowStageDefinition> stages;

	public ReportInputDefinitionUnmarshaller(Set<DataflowStageDefinition> stages) {
		this.stages = stages;
	}

	@Override
	public DataflowReportInputDefinition unmarshall(Node parent)
			throws MarshallerException {
		DataflowReportInputDefinition dataflowReportInputDefinition = new DataflowReportInputDefinition();
		dataflowReportInputDefinition.setName(getNodeValue(parent, NAME));
		dataflowReportInputDefinition.setFieldTransformers(unmarshallTransformers(parent));

		Element stageElement = (Element) getNode(parent, STAGE);

		if (stageElement != null) {

			String stageId = stageElement.getAttribute("idref");

			if (stageId != null) {
				// A linear search by stage id: the first stage with an equal id wins and the loop
				// stops there. For example, idref "s3" with stages s1, s2, s3 matches on the third
				// pass.
				for (DataflowStageDefinition stage : stages) {
					if (stage.getStageId().equals(stageId)) {
						dataflowReportInputDefinition
								.setDataflowStageDefinition(stage);
						break;
					}
				}

				// If the stage is still null here, no stage matched. The exception is unchecked,
				// so it passes through beside the declared MarshallerException.
				if (dataflowReportInputDefinition
						.getDataflowStageDefinition() == null) {
					throw new IllegalStateException(
							"Unable to find stage definition: " + stageId);
				}
			}
		}

		return dataflowReportInputDefinition;
	}

	/**
	 * Protected so a subclass can read transformers differently. Every path returns a new mutable
	 * list, which is empty when there is no field_transformers element. A fresh raw
	 * FieldTransformerDefinitionUnmarshaller is made per call, so each result is cast.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<FieldTransformerDefinition> unmarshallTransformers(
			Node parent) throws MarshallerException {
		List<FieldTransformerDefinition> fieldTransformerDefinitions = new ArrayList<>();

		Element fieldTransformersElement = (Element) getNode(parent,
                FIELD_TRANSFORMERS);

		if (fieldTransformersElement != null) {

			Unmarshaller fieldTransformerUnmarshaller = new FieldTransformerDefinitionUnmarshaller();

			NodeList nodeList = getNodes(fieldTransformersElement,
                    "field_transformer");

			if (nodeList != null) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					fieldTransformerDefinitions
							.add((FieldTransformerDefinition) fieldTransformerUnmarshaller
									.unmarshall(nodeList.item(i)));
				}
			}
		} else {
			return new ArrayList<>();
		}
		return fieldTransformerDefinitions;
	}
}
