/*
 * Turns a version 8.0 dataflow XML document into an ImportedDataflow. unmarshall reads the import
 * flags, moves to the dataflow element, checks schema_version and validates the whole owner
 * document against the bundled XSD before reading any content. It then fills a
 * DataflowVersionDefinition by calling the get* readers in a fixed order. Channels are read first
 * because the same set is handed to the stage, input and output unmarshallers, and stages are read
 * before reports because the report unmarshaller is built from them. Each collection reader
 * returns an empty collection when getNode yields null for its container element, and hands each
 * child element to a dedicated unmarshaller.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version80;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposureBuilder;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOption;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ChannelDefinitionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowInputUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowOptionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowOutputUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DefinitionPropertyBuilder;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.NotificationDefinitionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ReportConfigurationUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ReportDefinitionUnmarshaller;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.StageDefinitionUnmarshaller;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Unmarshals dataflow definitions written against schema version 8.0.
 */
public class DataflowDefinitionUnmarshaller80 extends DataflowDefinitionUnmarshaller implements DataflowDefinitionXML80 {
    /**
     * Resource path of the XSD that validate hands to SchemaValidator; it has to describe the same
     * schema version that checkSchemaVersion accepts, or valid 8.0 imports would be rejected.
     */
    private static final String SCHEMA_PATH = 
        "com/pb/spectrum/platform/server/config/core/dataflow/impl/marshal/dataflow-8.0.xsd";
    private static Log log = LogFactory.getLog(DataflowDefinitionUnmarshaller80.class);

    @Override
    public ImportedDataflow unmarshall(Node rootNode) throws MarshallerException {
        ImportedDataflow importedDataflow = new ImportedDataflow();
        // exposed is read from the node as passed in, before rootNode is reassigned, while
        // update_existing below is read from the dataflow element; both default to false.
        boolean exposed = this.getBooleanValue(rootNode, "exposed", false);
        // Every read after this point is made against the dataflow element rather than the node
        // the caller passed.
        rootNode = getNode(rootNode, "//dataflow");
        boolean updateExisting = this.getBooleanValue(rootNode, "update_existing", false);
        
        //Check version 
        Element rootElement = (Element)rootNode;
        // DOM getAttribute returns an empty string, not null, when the attribute is absent, so a
        // missing schema_version still fails the check below.
        String schemaVersion = rootElement.getAttribute("schema_version");
        // The version check runs before schema validation, so an unsupported version fails with
        // its own message instead of a schema error.
        checkSchemaVersion(schemaVersion);

        try {
            // The whole owner document is serialized and validated, not only the dataflow subtree;
            // any failure, checked or unchecked, is wrapped so callers only see
            // MarshallerException.
            validate(XMLUtil.asXML(rootNode.getOwnerDocument()));
        } catch (Exception e) {
            throw new MarshallerException(e);
        }        
        
        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();
        String dataflowName = this.getNodeValue(rootNode, "@id", null);
        dataflow.setName(dataflowName);
        dataflow.setVersion(this.getNodeValue(rootNode, "@version", null));
        dataflow.setCreatedBy(this.getNodeValue(rootNode, "created_by", null));
        String dateStr = this.getNodeValue(rootNode, "created_date", null);
        // created_date is optional, and a value that DATE_FORMAT cannot parse is only logged,
        // leaving the date unset instead of failing the import.
        if(dateStr != null) {
            try {
                dataflow.setCreatedDate(DATE_FORMAT.get().parse(dateStr));   
            } catch (ParseException e) {
                log.warn("Invalid created_date format specified in dataflow import ["+dateStr+"]");
            }
        }
        dataflow.setServiceExposures(getServiceExposures(rootNode));
        dataflow.setIcon(this.getNodeValue(rootNode, "icon", null));
        dataflow.setLastModifiedBy(this.getNodeValue(rootNode, "last_modified_by", null));
        dateStr = this.getNodeValue(rootNode, "last_modified_date", null);
        // Same lenient handling as created_date: a malformed last_modified_date is logged and
        // skipped.
        if(dateStr != null) {
            try {
                dataflow.setLastModifiedDate(DATE_FORMAT.get().parse(dateStr));
            } catch (ParseException e) {
                log.warn("Invalid last_modified_date format specified in dataflow import ["+dateStr+"]");
            }
        }
        // type is stored in the XML as an integer and mapped to the enum through
        // DataflowType.getType.
        dataflow.setType(DataflowType.getType(getIntValue(rootNode, "type")));
        dataflow.setVendor(getNodeValue(rootNode, "vendor"));
        
        // Channels must be read before stages, inputs and outputs, which all receive this set to
        // resolve their channel references.
        Set<DataflowChannelDefinition> channels = getChannels(rootNode);
        dataflow.setProperties(getProperties(rootNode));
                
        // Stages are kept in a local because getReports needs them to build report definitions.
        Set<DataflowStageDefinition> stages = getStages(rootNode, channels);
        dataflow.setStages(stages);

        dataflow.setReports(getReports(rootNode, stages));
        
        // The report configuration is unmarshalled from the dataflow element itself, not from a
        // child of it.
        Unmarshaller reportConfigUnmarshaller = new ReportConfigurationUnmarshaller();
        dataflow.setReportConfiguration((ReportConfiguration)reportConfigUnmarshaller.unmarshall(rootNode));
        
        // When a report configuration is present it is tied back to this dataflow by copying the
        // dataflow name into its definition id.
        if(dataflow.getReportConfiguration() != null) {
            dataflow.getReportConfiguration().setDataflowDefinitionId(dataflow.getName());
        }
                
        dataflow.setNotifications(getNotifications(rootNode));
        dataflow.setInputs(getInputs(rootNode, channels));
        dataflow.setOutputs(getOutputs(rootNode, channels));
        dataflow.setOptions(this.getOptions(rootNode));

        // The import flags read at the start are applied only after the whole definition has been
        // built, so a failure above leaves nothing half set.
        importedDataflow.setExposed(exposed);
        importedDataflow.setDataflow(dataflow);
        importedDataflow.setUpdateIfExists(updateExisting);
        return importedDataflow;
    }
    /**
     * Check the schema version (overriding to throw MarshallerException)
     * 
     * @param schemaVersion
     * @throws MarshallerException
     */
    @Override
    protected void checkSchemaVersion(String schemaVersion) throws MarshallerException {
        // The constant is on the left so a null version yields false and throws a
        // MarshallerException instead of a NullPointerException; for example "8.0" passes while
        // "7.0" throws.
        if(!DataflowDefinitionXML80.SCHEMA_VERSION_VALUE.equals(schemaVersion)) {
            throw new MarshallerException("Schema version of imported dataflow ["+schemaVersion+"] is not supported.");
        }
    }
    /**
     * Validate XML
     * 
     * @param xml the xml for validation
     * @throws Exception will be thrown in validation failed
     */
    @Override
    protected void validate(String xml) throws Exception {
        // A new SchemaValidator is created on every call, so no validator state is shared between
        // imports.
        new SchemaValidator().validate(xml, SCHEMA_PATH);
    }
    /**
     * @param rootElement
     * @param channels
     * @throws MarshallerException
     */
    @Override
    protected Set<DataflowStageDefinition> getStages(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        // A HashSet collapses stages that are equal under their equals method, and iteration order
        // does not follow document order.
        Set<DataflowStageDefinition> stages = new HashSet<>();
        Element stagesElement = (Element)getNode(rootElement, "stages");
        // A dataflow without a stages element yields an empty set rather than null.
        if(stagesElement != null) {
            NodeList nodeList = getNodes(stagesElement, "stage");
            // The stage unmarshaller gets the channel set and this unmarshaller, so stage parsing
            // can reuse the readers defined here.
            StageDefinitionUnmarshaller stageUnmarshaller = new StageDefinitionUnmarshaller(channels, this);
            for(int i =0; i < nodeList.getLength(); i++) {
                stages.add(stageUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return stages;
    }
    @Override
    protected Set<DataflowReportDefinition> getReports(Node rootElement, Set<DataflowStageDefinition> stages) throws MarshallerException {
        // The report unmarshaller is created up front, even when there is no reports element, and
        // is given the stages so each report can be matched to them.
        Unmarshaller reportUnmarshaller = new ReportDefinitionUnmarshaller(stages);
        Set<DataflowReportDefinition> reports = new HashSet<>();
        Element reportsElement = (Element)getNode(rootElement, "reports");
        if(reportsElement != null) {
            NodeList nodeList = getNodes(reportsElement, "report");
            for(int i =0; i < nodeList.getLength(); i++) {
                // Each result is cast to DataflowReportDefinition because the Unmarshaller
                // interface is untyped.
                reports.add((DataflowReportDefinition)reportUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return reports;
    }
    /** 
     * @param rootElement
     * @throws MarshallerException
     */
    @Override
    protected List<NotificationDefinition> getNotifications(Node rootElement) throws MarshallerException {
        // A List keeps notifications in document order and keeps duplicates, unlike the set-based
        // readers.
        List<NotificationDefinition> notifications = new ArrayList<>();
        
        Element notificationsElement = (Element)getNode(rootElement, "notifications");
        if(notificationsElement != null) {
            Unmarshaller notificationUnmarshaller = new NotificationDefinitionUnmarshaller();
            NodeList nodeList = getNodes(notificationsElement, "notification");
            for(int i =0; i < nodeList.getLength(); i++) {
                notifications.add((NotificationDefinition)notificationUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        
        return notifications;
    }
    /**
     * @param rootElement
     * @throws MarshallerException
     */
    @Override
    protected Set<DataflowChannelDefinition> getChannels(Node rootElement) throws MarshallerException {
        // One ChannelDefinitionUnmarshaller is reused for every channel element.
        Unmarshaller unmarshaller = new ChannelDefinitionUnmarshaller();
        Set<DataflowChannelDefinition> channels = new HashSet<>();
        Element channelsElement = (Element)getNode(rootElement, "channels");
        if(channelsElement != null) {
            NodeList nodeList = getNodes(channelsElement, "channel");
            for(int i =0; i < nodeList.getLength(); i++) {
                // Equal channel definitions collapse into one entry of the set.
                channels.add((DataflowChannelDefinition)unmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return channels;
    }
    @Override
    public List<ServiceExposure> getServiceExposures(Node rootElement) throws MarshallerException {
        // Builds the SOAP and REST exposures from the exposure_settings property block rather than
        // reading exposure elements directly.
        DefinitionPropertyBuilder definitionPropertyBuilder =  new DefinitionPropertyBuilder();
        Map<String, String> props = new HashMap<>();
        Element propertiesElement = (Element)getNode(rootElement, EXPOSURE_SETTINGS);
        if(propertiesElement != null) {
            // When exposure_settings is missing, props stays empty and no exposure is created.
            props = definitionPropertyBuilder.getProperties(propertiesElement);
        }
        List<ServiceExposure> serviceExposures = new ArrayList<>();
        // Only the exact string "true" enables an exposure; for example SOAP.Enabled=true with
        // REST.GET.Enabled absent or "TRUE" yields a single default SOAP exposure.
        if("true".equals(props.get("SOAP.Enabled"))) {
            serviceExposures.add(ServiceExposureBuilder.createDefaultSOAP());
        }
        // REST is added after SOAP, so when both are enabled the list is SOAP then REST.
        if("true".equals(props.get("REST.GET.Enabled"))) {
            serviceExposures.add(ServiceExposureBuilder.createDefaultREST());
        }
        return serviceExposures;
    }
    @Override
    protected Map<String,String> getProperties(Node rootElement) throws MarshallerException {
        DefinitionPropertyBuilder definitionPropertyBuilder =  new DefinitionPropertyBuilder();
        Map<String, String> props = new HashMap<>();
        Element propertiesElement = (Element)getNode(rootElement, "properties");
        if(propertiesElement != null) {
            props = definitionPropertyBuilder.getProperties(propertiesElement);
        }
        return props;
    }
    @Override
    protected List<DataflowInputDefinition> getInputs(Node rootElement,Set<DataflowChannelDefinition> channels ) throws MarshallerException {
        // Inputs are kept as a List in document order; the channel set lets each input be linked
        // to its channel.
        List<DataflowInputDefinition> inputs = new ArrayList<>();
        Element inputsElement = (Element)getNode(rootElement, "inputs");
        if(inputsElement != null) {
            NodeList nodeList = getNodes(inputsElement, "input");
            Unmarshaller inputUnmarshaller = new DataflowInputUnmarshaller(channels);
            for(int i =0; i < nodeList.getLength(); i++) {
                inputs.add((DataflowInputDefinition)inputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return inputs;
    }
    @Override
    protected List<DataflowOutputDefinition> getOutputs(Node rootElement, Set<DataflowChannelDefinition> channels ) throws MarshallerException {
        // Outputs mirror inputs: document order is kept and each output is resolved against the
        // shared channel set.
        List<DataflowOutputDefinition> outputs = new ArrayList<>();
        Element outputsElement = (Element)getNode(rootElement, "outputs");
        if(outputsElement != null) {
            NodeList nodeList = getNodes(outputsElement, "output");
            Unmarshaller outputUnmarshaller = new DataflowOutputUnmarshaller(channels);
            for(int i =0; i < nodeList.getLength(); i++) {
                outputs.add((DataflowOutputDefinition)outputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return outputs;    
    }
    @Override
    protected Set<DataflowOption> getOptions(Node rootElement) throws MarshallerException {
        // Options go into a HashSet, so equal options collapse and document order is not kept.
        Set<DataflowOption> dfOptions = new HashSet<>();
        Element dfOptionsElement = (Element)getNode(rootElement, "dataflow_options");
        if(dfOptionsElement != null) {
            Unmarshaller dfOptionUnmarshaller = new DataflowOptionUnmarshaller();
            NodeList nodeList = getNodes(dfOptionsElement, "dataflow_option");
            for(int i =0; i < nodeList.getLength(); i++) {
                dfOptions.add((DataflowOption)dfOptionUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return dfOptions;
    }
}
