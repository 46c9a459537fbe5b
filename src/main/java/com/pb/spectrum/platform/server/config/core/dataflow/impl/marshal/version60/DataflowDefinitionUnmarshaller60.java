/*
 * Reads a version 6.0 dataflow XML document into an ImportedDataflow. unmarshall first checks the
 * schema_version attribute, then validates the whole owning document against the 6.0 schema, then
 * narrows to the dataflow element and fills a DataflowVersionDefinition field by field through
 * inherited lookups and getters. Channels are read first because stages, inputs and outputs all
 * receive them, and stages are read before reports, which receive the stages. Inputs and outputs
 * are built by the 5.0 input and output unmarshallers, and the service exposure list is always
 * empty.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version60;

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
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50.DataflowInputUnmarshaller50;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50.DataflowOutputUnmarshaller50;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a dataflow xml document. This is not intended to be a generic XML
 * Parser. Instead it uses the elements in the xml as a scoping tool to limit
 * queries.
 */
public class DataflowDefinitionUnmarshaller60 extends DataflowDefinitionUnmarshaller {

    /**
     * checkSchemaVersion accepts a document only when its schema_version attribute equals this
     * exact string.
     */
    private static final String SCHEMA_VERSION_VALUE = "6.0";

    /**
     * Path of the XSD that validate hands to SchemaValidator.
     */
    private static final String SCHEMA_PATH = "com/pb/spectrum/platform/server/config/core/dataflow/impl/marshal/dataflow-6.0.xsd";

    private static Log log = LogFactory.getLog(DataflowDefinitionUnmarshaller60.class);

    /**
     * rootNode is cast to Element before any check, so a node that is not an Element fails with
     * ClassCastException. The version check runs before schema validation, so a document of
     * another version is rejected without being checked against the 6.0 schema.
     */
    @Override
    public ImportedDataflow unmarshall(Node rootNode) throws MarshallerException {
        Element rootElement = (Element) rootNode;
        String schemaVersion = rootElement.getAttribute("schema_version");
        checkSchemaVersion(schemaVersion);

        // Validation covers the serialized form of the whole owner document, not just rootNode.
        // Any failure, checked or unchecked, is rethrown wrapped in MarshallerException and stops
        // the import.
        try {
            validate(XMLUtil.asXML(rootNode.getOwnerDocument()));
        } catch (Exception e) {
            throw new MarshallerException(e);
        }

        // Every lookup after this is scoped to the node getNode returns for the dataflow path.
        // Relative names such as @id and created_by are therefore read beneath that node.
        rootNode = getNode(rootNode, "//dataflow");
        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();

        String dataflowName = getNodeValue(rootNode, "@id", null);
        dataflow.setName(dataflowName);
        dataflow.setVersion(getNodeValue(rootNode, "@version", null));
        dataflow.setCreatedBy(getNodeValue(rootNode, "created_by", null));
        // A missing created_date leaves the field unset. An unparsable one is only logged as a
        // warning, so the import still succeeds, just without a created date.
        String dateStr = getNodeValue(rootNode, "created_date", null);
        if (dateStr != null) {
            try {
                dataflow.setCreatedDate(DATE_FORMAT.get().parse(dateStr));
            } catch (ParseException e) {
                log.warn("Invalid created_date format specified in dataflow import [" + dateStr + "]");
            }
        }

        // The flag is true for any exposure_state other than the value of ExposureType.NONE. It is
        // passed to ImportedDataflow and is not stored on the definition.
        int exposureState = getIntValue(rootNode, "exposure_state");
        boolean exposed = exposureState != ExposureType.NONE.getValue();

        // In this version this sets an empty list, because the getServiceExposures override below
        // ignores its argument.
        dataflow.setServiceExposures(getServiceExposures(rootNode));

        dataflow.setIcon(getNodeValue(rootNode, "icon", null));
        dataflow.setLastModifiedBy(getNodeValue(rootNode, "last_modified_by", null));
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

        // Channels must be read before stages, inputs and outputs, because each of them is given
        // this set. Stages must in turn be read before reports.
        Set<DataflowChannelDefinition> channels = getChannels(rootNode);
        dataflow.setProperties(getProperties(rootNode));
        Set<DataflowStageDefinition> stages = getStages(rootNode, channels);
        dataflow.setStages(stages);

        dataflow.setReports(getReports(rootNode, stages));
        // The report configuration has its own unmarshaller and may come back null. When it is
        // present, it is tagged with the dataflow name, so setName must run before this step.
        Unmarshaller reportConfigUnmarshaller = new ReportConfigurationUnmarshaller();
        dataflow.setReportConfiguration((ReportConfiguration) reportConfigUnmarshaller.unmarshall(rootNode));
        if (dataflow.getReportConfiguration() != null)
            dataflow.getReportConfiguration().setDataflowDefinitionId(dataflow.getName());
        
        dataflow.setNotifications(getNotifications(rootNode));
        dataflow.setInputs(getInputs(rootNode, channels));
        dataflow.setOutputs(getOutputs(rootNode, channels));
        dataflow.setOptions(getOptions(rootNode));

        return new ImportedDataflow(exposed, dataflow);
    }

    /**
     * Returns an empty list when there is no inputs element. Otherwise it returns one definition
     * per input child, in the order getNodes yields them. A single 5.0 input unmarshaller, holding
     * the shared channel set, builds every entry.
     */
    @Override
    protected List<DataflowInputDefinition> getInputs(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowInputDefinition> inputs = new ArrayList<DataflowInputDefinition>();
        Element inputsElement = (Element) getNode(rootElement, "inputs");
        if (inputsElement != null) {
            NodeList nodeList = getNodes(inputsElement, "input");
            Unmarshaller inputUnmarshaller = new DataflowInputUnmarshaller50(channels);
            for (int i = 0; i < nodeList.getLength(); i++) {
                inputs.add((DataflowInputDefinition) inputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return inputs;  
    }

    /**
     * Works like getInputs, but for output children and with the 5.0 output unmarshaller. An
     * absent outputs element yields an empty list.
     */
    @Override
    protected List<DataflowOutputDefinition> getOutputs(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowOutputDefinition> outputs = new ArrayList<DataflowOutputDefinition>();
        Element outputsElement = (Element) getNode(rootElement, "outputs");
        if (outputsElement != null) {
            NodeList nodeList = getNodes(outputsElement, "output");
            Unmarshaller outputUnmarshaller = new DataflowOutputUnmarshaller50(channels);
            for (int i = 0; i < nodeList.getLength(); i++) {
                outputs.add((DataflowOutputDefinition) outputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return outputs;
    }

    @Override
    protected void validate(String xml) throws Exception {
        new SchemaValidator().validate(xml, SCHEMA_PATH);
    }

    /**
     * Any value other than the exact string 6.0 throws, including a missing attribute. The error
     * message echoes the value that was received.
     */
    @Override
    protected void checkSchemaVersion(String schemaVersion) throws MarshallerException {
        if (!SCHEMA_VERSION_VALUE.equals(schemaVersion)) {
            throw new MarshallerException("Schema version of imported dataflow [" + schemaVersion + "] is not supported.");
        }
    }

    /**
     * Builds a new list on every call, so a caller that adds to it does not affect later imports.
     */
    @Override
    public List<ServiceExposure> getServiceExposures(Node rootElement){
        // No service exposures are imported for this schema version
        return  new ArrayList<ServiceExposure>();
    }
}
