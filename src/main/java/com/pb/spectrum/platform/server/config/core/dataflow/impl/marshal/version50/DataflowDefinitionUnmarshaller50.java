/*
 * Builds an ImportedDataflow from a dataflow document written in schema version 5.0. unmarshall
 * first rejects any other schema_version, then validates the whole owning document against the
 * bundled 5.0 XSD. Only after that does it read the dataflow element's attributes, metadata,
 * channels, stages, reports, report configuration, notifications, inputs, outputs and options.
 * Channels are read first because stages, inputs and outputs are built against that set, and
 * stages come before reports because reports are resolved against them. The exposure flag is not
 * stored on the definition but carried beside it in the returned ImportedDataflow.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.ExposureType;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ReportConfigurationUnmarshaller;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deserializes dataflow XML of schema version 5.0
 *
 * @see DataflowDefinitionUnmarshaller
 */
public class DataflowDefinitionUnmarshaller50 extends DataflowDefinitionUnmarshaller {

    /**
     * Compared exactly with the root's schema_version attribute, so "5.00" or " 5.0" is rejected.
     */
    private static final String SCHEMA_VERSION_VALUE = "5.0";
    /**
     * Classpath resource of the XSD handed to SchemaValidator.
     */
    private static final String SCHEMA_PATH = "com/pb/spectrum/platform/server/config/core/dataflow/impl/marshal/dataflow-5.0.xsd";

    private static Log log = LogFactory.getLog(DataflowDefinitionUnmarshaller50.class);

    @Override
    public ImportedDataflow unmarshall(Node rootNode) throws MarshallerException {
        // Top level attributes
        Element rootElement = (Element) rootNode;
        // DOM returns an empty string for an absent attribute, so a missing schema_version fails
        // the check with the message showing [].
        String schemaVersion = rootElement.getAttribute("schema_version");

        checkSchemaVersion(schemaVersion);

        try {
            // Validation works on the serialized owner document, so content outside rootNode is
            // validated as well; any failure, checked or unchecked, becomes a MarshallerException.
            validate(XMLUtil.asXML(rootNode.getOwnerDocument()));
        } catch (Exception e) {
            throw new MarshallerException(e);
        }

        // From here on rootNode is the dataflow element, and all later paths are read relative to
        // it.
        rootNode = getNode(rootNode, "//dataflow");
        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();

        // Dataflow element attributes
        String dataflowName = getNodeValue(rootNode, "@id", null);
        dataflow.setName(dataflowName);
        dataflow.setVersion(getNodeValue(rootNode, "@version", null));
        dataflow.setCreatedBy(getNodeValue(rootNode, "created_by", null));

        // created_date is optional, and an unparseable value is logged and left unset rather than
        // failing the import.
        String dateStr = getNodeValue(rootNode, "created_date", null);
        if (dateStr != null) {
            try {
                dataflow.setCreatedDate(DATE_FORMAT.get().parse(dateStr));
            } catch (ParseException e) {
                log.warn("Invalid created_date format specified in dataflow import [" + dateStr + "]");
            }
        }

        // Dataflow settings
        int exposureState = getIntValue(rootNode, "exposure_state");
        // Any exposure_state other than ExposureType.NONE's value counts as exposed; the flag
        // travels in the ImportedDataflow, not in the definition.
        boolean exposed = exposureState != ExposureType.NONE.getValue();

        dataflow.setIcon(getNodeValue(rootNode, "icon", null));
        dataflow.setLastModifiedBy(getNodeValue(rootNode, "last_modified_by", null));

        // Same optional handling as created_date.
        dateStr = getNodeValue(rootNode, "last_modified_date", null);
        if (dateStr != null) {
            try {
                dataflow.setLastModifiedDate(DATE_FORMAT.get().parse(dateStr));
            } catch (ParseException e) {
                log.warn("Invalid last_modified_date format specified in dataflow import [" + dateStr + "]");
            }
        }

        dataflow.setType(DataflowType.getType(getIntValue(rootNode, "type")));
        dataflow.setVendor(getNodeValue(rootNode, "vendor"));

        // Must run before getStages, getInputs and getOutputs, which all take this set.
        Set<DataflowChannelDefinition> channels = getChannels(rootNode);

        // Other settings
        dataflow.setProperties(getProperties(rootNode));

        // Stages
        Set<DataflowStageDefinition> stages = getStages(rootNode, channels);
        dataflow.setStages(stages);

        // Reports
        dataflow.setReports(getReports(rootNode, stages));

        // Report Configuration
        Unmarshaller reportConfigUnmarshaller = new ReportConfigurationUnmarshaller();
        // The unmarshaller is given the dataflow element, not a report element, and its raw result
        // is cast to ReportConfiguration.
        dataflow.setReportConfiguration((ReportConfiguration) reportConfigUnmarshaller.unmarshall(rootNode));
        if (dataflow.getReportConfiguration() != null) {
            // Only when a configuration was found is it tied to the dataflow, by the name read
            // from @id.
            dataflow.getReportConfiguration().setDataflowDefinitionId(dataflow.getName());
        }

        // Notifications
        dataflow.setNotifications(getNotifications(rootNode));

        // Inputs
        dataflow.setInputs(getInputs(rootNode, channels));

        // Outputs
        dataflow.setOutputs(getOutputs(rootNode, channels));

        // Options
        dataflow.setOptions(getOptions(rootNode));

        // Wraps the definition with the exposure flag computed from exposure_state.
        return new ImportedDataflow(exposed, dataflow);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller#checkSchemaVersion(java.lang.String)
     */
    @Override
    protected void checkSchemaVersion(String schemaVersion) throws MarshallerException {
        // Putting the constant first avoids a null check, and a null version is reported as
        // [null].
        if (!DataflowDefinitionUnmarshaller50.SCHEMA_VERSION_VALUE.equals(schemaVersion)) {
            throw new MarshallerException("Schema version of imported dataflow [" + schemaVersion + "] is not supported.");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see DataflowDefinitionUnmarshaller#validate(String)
     */
    @Override
    protected void validate(String xml) throws Exception {
        // A fresh SchemaValidator is created per call, and its exceptions pass through to
        // unmarshall, which wraps them.
        new SchemaValidator().validate(xml, SCHEMA_PATH);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller#getChannels(org.w3c.dom.Node)
     */
    @Override
    protected Set<DataflowChannelDefinition> getChannels(Node rootElement) throws MarshallerException {
        // One channel unmarshaller is reused for every channel element.
        Unmarshaller unmarshaller = new ChannelDefinitionUnmarshaller50();
        // A HashSet keeps channels that are equal by DataflowChannelDefinition.equals only once
        // and does not keep document order.
        Set<DataflowChannelDefinition> channels = new HashSet<DataflowChannelDefinition>();

        // Channels
        Element channelsElement = (Element) getNode(rootElement, "channels");
        // Without a channels element the set is empty rather than null, so callers always receive
        // a set.
        if (channelsElement != null) {
            NodeList nodeList = getNodes(channelsElement, "channel");
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Each channel's transformers are converted as it is read, so a stylesheet failure
                // aborts the whole import.
                channels.add((DataflowChannelDefinition) unmarshaller.unmarshall(nodeList.item(i)));
            }
        }

        return channels;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller#getInputs(org.w3c.dom.Node, java.util.Set)
     */
    @Override
    protected List<DataflowInputDefinition> getInputs(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowInputDefinition> inputs = new ArrayList<DataflowInputDefinition>();

        // An absent inputs element yields an empty list; otherwise inputs stay in document order.
        Element inputsElement = (Element) getNode(rootElement, "inputs");
        if (inputsElement != null) {
            NodeList nodeList = getNodes(inputsElement, "input");
            // Each input resolves its output port against the shared channel set.
            Unmarshaller inputUnmarshaller = new DataflowInputUnmarshaller50(channels);

            for (int i = 0; i < nodeList.getLength(); i++) {
                inputs.add((DataflowInputDefinition) inputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }

        return inputs;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller#getOutputs(org.w3c.dom.Node, java.util.Set)
     */
    @Override
    protected List<DataflowOutputDefinition> getOutputs(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowOutputDefinition> outputs = new ArrayList<DataflowOutputDefinition>();

        // Mirrors getInputs: an empty list without an outputs element, document order otherwise.
        Element outputsElement = (Element) getNode(rootElement, "outputs");
        if (outputsElement != null) {
            NodeList nodeList = getNodes(outputsElement, "output");
            // Each output resolves its input port against the shared channel set.
            Unmarshaller outputUnmarshaller = new DataflowOutputUnmarshaller50(channels);

            for (int i = 0; i < nodeList.getLength(); i++) {
                outputs.add((DataflowOutputDefinition) outputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }

        return outputs;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller#getServiceExposures(org.w3c.dom.Node)
     */
    @Override
    public List<ServiceExposure> getServiceExposures(Node rootElement) {
        // Version 5.0 documents are given no service exposures; a new mutable empty list is
        // returned whatever the node holds.
        return new ArrayList<ServiceExposure>();
    }

}
