/*
 * Rebuilds a dataflow stage from a stage element. It reads the id attribute and scalar children,
 * with defaults for missing numbers and flags, then properties, ports, options and an optional
 * nested child dataflow. Ports are read with the channel set given at construction. The nested
 * dataflow is written out as XML text, reparsed as its own document and passed to the dataflow
 * unmarshaller supplied at construction. This lets dataflows nest stages that nest dataflows.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class StageDefinitionUnmarshaller extends AbstractMarshaller implements Unmarshaller<DataflowStageDefinition>,
        StageDefinitionXML {

    /**
     * Tag of the optional nested dataflow child of a stage element.
     */
    private static final String CHILD_DATAFLOW_DEFINITION = "dataflow";

    /**
     * Defaults used when distributed or batch_size is missing: not distributed, and a batch size
     * of 0.
     */
    private static final boolean DEFAULT_DISTRIBUTED_VALUE = false;
    private static final int DEFAULT_BATCH_SIZE = 0;

    /**
     * Raw type; its result is cast to ImportedDataflow when a child dataflow is read.
     */
    private Unmarshaller dataflowDefinitionUnmarshaller;

    private DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();

    private OutputPortDefinitionBuilder outputPortDefinitionBuilder = new OutputPortDefinitionBuilder();

    private InputPortDefinitionBuilder inputPortDefinitionBuilder = new InputPortDefinitionBuilder();

    /**
     * Passed to the port builders so ports can refer to channels. The set is held by reference,
     * not copied.
     */
    private Set<DataflowChannelDefinition> channels;

    /**
     * @param channels                         DataflowChannelDefinitions to reference in inputPorts & outputPorts
     * @param dataflowDefinitionUnmarshaller   unmarshaller used for a nested child dataflow
     */
    public StageDefinitionUnmarshaller(Set<DataflowChannelDefinition> channels, Unmarshaller<ImportedDataflow> dataflowDefinitionUnmarshaller) {
        super();
        this.channels = channels;
        this.dataflowDefinitionUnmarshaller = dataflowDefinitionUnmarshaller;
    }

    @Override
    public DataflowStageDefinition unmarshall(Node rootNode) throws MarshallerException {
        DataflowStageDefinition stage = new DataflowStageDefinition();

        stage.setStageId(XMLUtil.getAttribute(rootNode, "id"));

        String stageName = XMLUtil.getNodeValue(rootNode, STAGE_NAME);
        stage.setStageName(stageName);
        // stage_version defaults explicitly to null, the same outcome the one-argument reads give
        // the other optional strings.
        stage.setStageVersion(XMLUtil.getNodeValue(rootNode, STAGE_VERSION, null));

        stage.setDataflow(XMLUtil.getNodeValue(rootNode, DATAFLOW_ID));
        stage.setLabel(XMLUtil.getNodeValue(rootNode, LABEL));
        // A missing num_instances means one instance: a stage without that element gets 1, while a
        // missing batch_size falls back to 0.
        stage.setNumInstances(XMLUtil.getIntValue(rootNode, NUM_INSTANCES, 1));
        stage.setDistributed(XMLUtil.getBooleanValue(rootNode, DISTRIBUTED, DEFAULT_DISTRIBUTED_VALUE));
        stage.setGroupFieldName(XMLUtil.getNodeValue(rootNode, GROUP_FIELD_NAME));

        stage.setBatchSize(XMLUtil.getIntValue(rootNode, BATCH_SIZE, DEFAULT_BATCH_SIZE));
        stage.setTablespaceId(XMLUtil.getNodeValue(rootNode, TABLESPACE));
        String settings = XMLUtil.getNodeValue(rootNode, SETTINGS);
        // Trimming strips whitespace around the CDATA text, such as indentation from
        // pretty-printed XML; a missing element stays null.
        stage.setSettings(settings != null ? settings.trim() : null);

        // Each of the property, port and option helpers returns an empty collection when its
        // container element is missing, instead of null.
        stage.setProperties(getProperties(rootNode));

        stage.setInputPorts(getInputPorts(rootNode, channels));
        stage.setOutputPorts(getOutputPorts(rootNode, channels));

        stage.setOptions(getOptions(rootNode));
        try {
            stage.setChildDataflowVersionDefinition(getChildDataflowDefinition(rootNode));
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new MarshallerException(e);
        }

        return stage;
    }

    private Map<String, String> getProperties(Node rootElement) throws MarshallerException {
        Map<String, String> props = new HashMap<String, String>();
        Element propertiesElement = (Element) XMLUtil.getChild(rootElement, PROPERTIES);
        if (propertiesElement != null) {
            props =  definitionPropertyBuilder.getProperties(propertiesElement);
        }
        return props;
    }

    private List<DataflowInputPortDefinition> getInputPorts(Node rootElement,
            Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowInputPortDefinition> ports = new ArrayList<>();
        Element portsElement = (Element) XMLUtil.getChild(rootElement, INPUT_PORTS);
        if (portsElement != null) {
            ports = inputPortDefinitionBuilder.getInputPorts(portsElement, channels);
        }
        return ports;
    }

    private List<DataflowOutputPortDefinition> getOutputPorts(Node rootElement,
            Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowOutputPortDefinition> ports = new ArrayList<DataflowOutputPortDefinition>();
        Element portsElement = (Element) XMLUtil.getChild(rootElement, OUTPUT_PORTS);
        if (portsElement != null) {
            ports = outputPortDefinitionBuilder.getOutputPorts(portsElement, channels);
        }

        return ports;
    }

    private Map<String, String> getOptions(Node rootElement) throws MarshallerException {
        // A missing value child gives an empty string rather than null. A repeated name keeps its
        // last value, since HashMap.put overwrites, and the written order of options is not kept.
        Map<String, String> options = new HashMap<String, String>();

        Element optionsElement = (Element) XMLUtil.getChild(rootElement, OPTIONS);
        if (optionsElement != null) {
            for (Node currentNode : XMLUtil.getChildren(optionsElement, OPTION)) {
                options.put(XMLUtil.getNodeValue(currentNode, NAME), XMLUtil.getNodeValue(currentNode, VALUE, ""));
            }
        }

        return options;
    }

    private DataflowVersionDefinition getChildDataflowDefinition(Node rootElement) throws MarshallerException, IOException, SAXException, ParserConfigurationException {
        Element childDataflowElement = (Element) XMLUtil.getChild(rootElement,CHILD_DATAFLOW_DEFINITION);
        if(childDataflowElement != null) {
            // The child element is turned into XML text and parsed into a fresh Document, so the
            // dataflow unmarshaller works on a standalone root element apart from the stage's
            // document.
            String childDataflowXML = XMLUtil.asXML(childDataflowElement);
            Document document = XMLUtil.createDocument(childDataflowXML);
            // The cast requires the supplied unmarshaller to return an ImportedDataflow; anything
            // else throws ClassCastException.
            ImportedDataflow importedDataflow = (ImportedDataflow) dataflowDefinitionUnmarshaller.unmarshall(document.getDocumentElement());

            // a child dataflow keeps no name of its own
            importedDataflow.getDataflow().setName(null);

            return importedDataflow.getDataflow();
        }
        return null;
    }


}
