/*
 * Writes one dataflow stage as a stage element. The element carries an id attribute, scalar child
 * elements, a CDATA settings block, input ports, options, output ports, properties and, when
 * present, a nested child dataflow. Ports and properties are delegated to builder objects held in
 * fields. The child dataflow goes to a dataflow definition marshaller, so a stage can contain a
 * whole dataflow.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DefinitionProperty;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StageDefinitionMarshaller extends AbstractMarshaller implements Marshaller<DataflowStageDefinition>,
        StageDefinitionXML {
    /**
     * The builders are created once per marshaller instance and reused for every stage it
     * marshals.
     */
    private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();

    private OutputPortDefinitionBuilder outputPortDefinitionBuilder = new OutputPortDefinitionBuilder();

    private InputPortDefinitionBuilder inputPortDefinitionBuilder = new InputPortDefinitionBuilder();

    @Override
    public void marshall(DataflowStageDefinition stage, Node parentElement) throws MarshallerException {
        Element rootElement = addElement(parentElement, STAGE);
        // The id is written as an attribute rather than a child element, matching the
        // unmarshaller's attribute read.
        rootElement.setAttribute("id", stage.getStageId());
        addElement(rootElement, STAGE_NAME, stage.getStageName());
        addElement(rootElement, STAGE_VERSION, stage.getStageVersion());
        // dataflow_id, group_field_name, tablespace and settings are written only when non-null,
        // and the unmarshaller reads their absence back as null.
        if (stage.getDataflow() != null) {
            addElement(rootElement, DATAFLOW_ID, stage.getDataflow());
        }
        addElement(rootElement, LABEL, stage.getLabel());
        // Primitive values are always written as text; for example, 4 instances becomes "4" and a
        // distributed stage becomes "true".
        addElement(rootElement, NUM_INSTANCES, String.valueOf(stage.getNumInstances()));
        addElement(rootElement, DISTRIBUTED, String.valueOf(stage.isDistributed()));
        if (stage.getGroupFieldName() != null) {
            addElement(rootElement, GROUP_FIELD_NAME, stage.getGroupFieldName());
        }
        addElement(rootElement, BATCH_SIZE, String.valueOf(stage.getBatchSize()));
        if(stage.getTablespaceId() != null) {
            addElement(rootElement, TABLESPACE, stage.getTablespaceId());
        }
        if(stage.getSettings() != null) {
            Element settingsElement = addElement(rootElement, SETTINGS);
            // Settings go in a CDATA section so any markup in them is kept verbatim. The
            // unmarshaller trims surrounding whitespace when reading it back.
            addCDATASection(settingsElement, stage.getSettings());
        }

        // A null port list produces no ports element, and the unmarshaller then yields an empty
        // list, so null comes back as empty.
        addInputPortsElement(rootElement, stage.getInputPorts());
        addOptionElements(rootElement, stage.getOptions());
        addOutputPortsElement(rootElement, stage.getOutputPorts());
        // Properties are passed to the builder without a null check, so any handling of a null map
        // lies with the builder.
        addPropertiesElement(rootElement, PROPERTIES, stage.getProperties());
        addChildDataflow(rootElement,stage.getChildDataflowVersionDefinition());
    }

    private void addInputPortsElement(Element rootElement, List<DataflowInputPortDefinition> ports)
            throws MarshallerException {
        if (ports != null) {
            inputPortDefinitionBuilder.marshallInput(INPUT_PORTS, ports, rootElement);
        }
    }

    private void addOutputPortsElement(Element rootElement, List<DataflowOutputPortDefinition> ports)
            throws MarshallerException {
        if (ports != null) {
            outputPortDefinitionBuilder.marshallOutput(OUTPUT_PORTS, ports, rootElement);
        }
    }

    private void addOptionElements(Element rootElement, Map<String, String> options) {
        if (options != null) {
            // Options are written as one option element per map entry, each with name and value
            // children, in the map's iteration order.
            Element optionsElement = addElement(rootElement, OPTIONS, null);
            for (String key : options.keySet()) {
                DefinitionProperty option = new DefinitionProperty(key, options.get(key));
                Element optionElement = addElement(optionsElement, OPTION, null);
                addElement(optionElement, NAME, option.getName());
                addElement(optionElement, VALUE, option.getValue());
            }
        }
    }

    private void addPropertiesElement(Element rootElement, String elementName, Map<String, String> props)
            throws MarshallerException {
        definitionPropertyBuilder.marshall(rootElement, elementName, props);
    }

    private void addChildDataflow(Element rootElement, DataflowVersionDefinition dataflowVersionDefinition) throws MarshallerException {
        if(dataflowVersionDefinition != null) {
            // A new dataflow marshaller is created for each child dataflow and writes it inside
            // the stage element, nesting stage, then dataflow, then its stages.
            DataflowDefinitionMarshaller dataflowDefinitionMarshaller = new DataflowDefinitionMarshaller();
            dataflowDefinitionMarshaller.marshall(dataflowVersionDefinition,rootElement);
        }
    }

}
