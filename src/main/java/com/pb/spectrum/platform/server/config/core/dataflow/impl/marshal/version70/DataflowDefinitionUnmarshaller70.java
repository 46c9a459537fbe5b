/*
 * Reads a version 7.0 dataflow XML document into an ImportedDataflow, following the same sequence
 * as the 6.0 reader: check schema_version, validate the whole document against the 7.0 schema,
 * narrow to the dataflow element, then fill a DataflowVersionDefinition. Unlike 6.0, it also reads
 * an update_existing flag into the result and builds default SOAP and REST exposures from
 * exposure_settings. Its getters for channels, properties, stages, reports, notifications, inputs,
 * outputs and options each read a named container element with a dedicated unmarshaller, and
 * return an empty collection when that element is absent. Channels are parsed first and shared
 * with stages, inputs and outputs, and stages are shared with reports.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version70;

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
import com.pb.spectrum.platform.server.config.api.dataflow.ExposureType;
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

public class DataflowDefinitionUnmarshaller70 extends DataflowDefinitionUnmarshaller implements DataflowDefinitionXML70 {

    /**
     * Path of the 7.0 XSD that validate uses.
     */
    private static final String SCHEMA_PATH = "com/pb/spectrum/platform/server/config/core/dataflow/impl/marshal/dataflow-7.0.xsd";

    private static Log log = LogFactory.getLog(DataflowDefinitionUnmarshaller70.class);

    /**
     * The node must be an Element because it is cast first. The version check comes before
     * validation, so a document of another version is rejected before the 7.0 schema is applied.
     */
    @Override
    public ImportedDataflow unmarshall(Node rootNode) throws MarshallerException {

        Element rootElement = (Element) rootNode;
        String schemaVersion = rootElement.getAttribute(DataflowDefinitionXML70.SCHEMA_VERSION);
        checkSchemaVersion(schemaVersion);

        // Serializes and validates the whole owner document. Any exception becomes a
        // MarshallerException and aborts the import.
        try {
            validate(XMLUtil.asXML(rootNode.getOwnerDocument()));
        } catch (Exception e) {
            throw new MarshallerException(e);
        }

        // After this reassignment rootNode refers to the dataflow node, while rootElement still
        // holds the node first passed in.
        rootNode = getNode(rootNode, "//dataflow");

        // update_existing defaults to false when absent, and its value goes straight into the
        // ImportedDataflow result.
        boolean updateExisting = getBooleanValue(rootNode, "update_existing", false);

        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();

        String dataflowName = getNodeValue(rootNode, "@id", null);
        dataflow.setName(dataflowName);
        dataflow.setVersion(getNodeValue(rootNode, "@version", null));
        dataflow.setCreatedBy(getNodeValue(rootNode, "created_by", null));
        // A missing date leaves the field unset. A date that fails to parse is logged as a warning
        // and the import continues.
        String dateStr = getNodeValue(rootNode, "created_date", null);
        if (dateStr != null) {
            try {
                dataflow.setCreatedDate(DATE_FORMAT.get().parse(dateStr));
            } catch (ParseException e) {
                log.warn("Invalid created_date format specified in dataflow import [" + dateStr + "]");
            }
        }

        // The exposed flag is true for every exposure_state except the value of ExposureType.NONE.
        int exposureState = getIntValue(rootNode, EXPOSURE_STATE);
        boolean exposed = exposureState != ExposureType.NONE.getValue();

        // Exposure settings are looked up from rootElement, the original node, not from the
        // rescoped rootNode that every other lookup in this method uses.
        dataflow.setServiceExposures(getServiceExposures(rootElement));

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

        // Order matters here. Channels feed stages, inputs and outputs, and stages feed getReports
        // below.
        Set<DataflowChannelDefinition> channels = getChannels(rootNode);
        dataflow.setProperties(getProperties(rootNode));
        Set<DataflowStageDefinition> stages = getStages(rootNode, channels);
        dataflow.setStages(stages);

        dataflow.setReports(getReports(rootNode, stages));
        // The report configuration may be null. When it is present, its dataflow id is set from
        // the name read earlier, so this step must follow setName.
        Unmarshaller reportConfigUnmarshaller = new ReportConfigurationUnmarshaller();
        dataflow.setReportConfiguration((ReportConfiguration) reportConfigUnmarshaller.unmarshall(rootNode));
        if (dataflow.getReportConfiguration() != null)
            dataflow.getReportConfiguration().setDataflowDefinitionId(dataflow.getName());
        
        dataflow.setNotifications(getNotifications(rootNode));
        dataflow.setInputs(getInputs(rootNode, channels));
        dataflow.setOutputs(getOutputs(rootNode, channels));
        dataflow.setOptions(getOptions(rootNode));

        // Unlike the 6.0 result, this one carries updateExisting as well as the exposure flag.
        return new ImportedDataflow(exposed, updateExisting, dataflow);
    }

    /**
     * Only the exact value 7.0 from DataflowDefinitionXML70 passes. Anything else, including a
     * missing attribute, throws with the received value in the message.
     */
    @Override
    protected void checkSchemaVersion(String schemaVersion) throws MarshallerException {
        if (!DataflowDefinitionXML70.SCHEMA_VERSION_VALUE.equals(schemaVersion)) {
            throw new MarshallerException("Schema version of imported dataflow [" + schemaVersion + "] is not supported.");
        }
    }

    @Override
    protected void validate(String xml) throws Exception {
        new SchemaValidator().validate(xml, SCHEMA_PATH);
    }

    /**
     * Stages are collected in a HashSet, so their order is not kept and stages that are equal to
     * each other are stored once. One StageDefinitionUnmarshaller, given the channel set and this
     * unmarshaller, is reused for every stage child.
     */
    @Override
    protected Set<DataflowStageDefinition> getStages(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        Set<DataflowStageDefinition> stages = new HashSet<DataflowStageDefinition>();
        Element stagesElement = (Element) getNode(rootElement, "stages");
        if (stagesElement != null) {
            NodeList nodeList = getNodes(stagesElement, "stage");
            StageDefinitionUnmarshaller stageUnmarshaller = new StageDefinitionUnmarshaller(channels, this);
            for (int i = 0; i < nodeList.getLength(); i++) {
                stages.add(stageUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return stages;
    }

    /**
     * The report unmarshaller is created before checking for a reports element, so it is built
     * even when there are no reports. Each report is resolved against the stages already parsed
     * and collected in a HashSet.
     */
    @Override
    protected Set<DataflowReportDefinition> getReports(Node rootElement, Set<DataflowStageDefinition> stages) throws MarshallerException {
        Unmarshaller reportUnmarshaller = new ReportDefinitionUnmarshaller(stages);

        Set<DataflowReportDefinition> reports = new HashSet<DataflowReportDefinition>();
        Element reportsElement = (Element) getNode(rootElement, "reports");
        if (reportsElement != null) {
            NodeList nodeList = getNodes(reportsElement, "report");
            for (int i = 0; i < nodeList.getLength(); i++) {
                reports.add((DataflowReportDefinition) reportUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return reports;
    }

    /**
     * Notifications go into a list, so they keep the order getNodes returns and any duplicates,
     * unlike the set-based sections. The unmarshaller is only created when a notifications element
     * exists.
     */
    @Override
    protected List<NotificationDefinition> getNotifications(Node rootElement) throws MarshallerException {
        List<NotificationDefinition> notifications = new ArrayList<NotificationDefinition>();
        Element notificationsElement = (Element) getNode(rootElement, "notifications");
        if (notificationsElement != null) {
            Unmarshaller notificationUnmarshaller = new NotificationDefinitionUnmarshaller();
            NodeList nodeList = getNodes(notificationsElement, "notification");
            for (int i = 0; i < nodeList.getLength(); i++) {
                notifications.add((NotificationDefinition) notificationUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return notifications;
    }

    /**
     * Channels are parsed without any other context. The resulting HashSet is the one passed to
     * stages, inputs and outputs, so equal channels collapse into one.
     */
    @Override
    protected Set<DataflowChannelDefinition> getChannels(Node rootElement) throws MarshallerException {
        Unmarshaller unmarshaller = new ChannelDefinitionUnmarshaller();
        Set<DataflowChannelDefinition> channels = new HashSet<DataflowChannelDefinition>();
        Element channelsElement = (Element) getNode(rootElement, "channels");
        if (channelsElement != null) {
            NodeList nodeList = getNodes(channelsElement, "channel");
            for (int i = 0; i < nodeList.getLength(); i++) {
                channels.add((DataflowChannelDefinition) unmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return channels;
    }

    /**
     * Reads key-value pairs from the exposure_settings element through DefinitionPropertyBuilder.
     * Without that element the map stays empty and the result is an empty list. Only the exact
     * string true turns a flag on, so True or a missing key leaves it off. For example,
     * SOAP.Enabled=true with REST.GET.Enabled=false yields one default SOAP exposure, and both
     * true yields SOAP followed by REST.
     */
    @Override
    public List<ServiceExposure> getServiceExposures(Node rootElement) throws MarshallerException{
        // Return default service exposures if enabled
        DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();
        Map<String, String> props = new HashMap<String, String>();
        Element propertiesElement = (Element) getNode(rootElement, EXPOSURE_SETTINGS);
        if (propertiesElement != null) {
            props = definitionPropertyBuilder.getProperties(propertiesElement);
        }

        // Default exposures
        List<ServiceExposure> serviceExposures = new ArrayList<ServiceExposure>();
        if ("true".equals(props.get("SOAP.Enabled"))) {
            serviceExposures.add(ServiceExposureBuilder.createDefaultSOAP());
        }
        if ("true".equals(props.get("REST.GET.Enabled"))) {
            serviceExposures.add(ServiceExposureBuilder.createDefaultREST());
        }
        return serviceExposures;
    }

    /**
     * Returns an empty map when there is no properties element. Otherwise it returns the pairs
     * DefinitionPropertyBuilder extracts from that element.
     */
    @Override
    protected Map<String, String> getProperties(Node rootElement) throws MarshallerException {
        DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();
        Map<String, String> props = new HashMap<String, String>();
        Element propertiesElement = (Element) getNode(rootElement, "properties");
        if (propertiesElement != null) {
            props = definitionPropertyBuilder.getProperties(propertiesElement);
        }
        return props;
    }

    /**
     * Uses the generic input unmarshaller rather than the 5.0 one used by the 6.0 reader. The same
     * instance, holding the channel set, handles every input child, and an absent inputs element
     * gives an empty list.
     */
    @Override
    protected List<DataflowInputDefinition> getInputs(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowInputDefinition> inputs = new ArrayList<DataflowInputDefinition>();
        Element inputsElement = (Element) getNode(rootElement, "inputs");
        if (inputsElement != null) {
            NodeList nodeList = getNodes(inputsElement, "input");
            Unmarshaller inputUnmarshaller = new DataflowInputUnmarshaller(channels);
            for (int i = 0; i < nodeList.getLength(); i++) {
                inputs.add((DataflowInputDefinition) inputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return inputs;
    }

    /**
     * Works like getInputs, but for output children and with the generic output unmarshaller. An
     * absent outputs element gives an empty list.
     */
    @Override
    protected List<DataflowOutputDefinition> getOutputs(Node rootElement, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        List<DataflowOutputDefinition> outputs = new ArrayList<DataflowOutputDefinition>();
        Element outputsElement = (Element) getNode(rootElement, "outputs");
        if (outputsElement != null) {
            NodeList nodeList = getNodes(outputsElement, "output");
            Unmarshaller outputUnmarshaller = new DataflowOutputUnmarshaller(channels);
            for (int i = 0; i < nodeList.getLength(); i++) {
                outputs.add((DataflowOutputDefinition) outputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return outputs;
    }

    /**
     * Reads dataflow_option children of the dataflow_options element into a HashSet, so equal
     * options are stored once. An absent container gives an empty set.
     */
    @Override
    protected Set<DataflowOption> getOptions(Node rootElement) throws MarshallerException {
        Set<DataflowOption> dfOptions = new HashSet<DataflowOption>();
        Element dfOptionsElement = (Element) getNode(rootElement, "dataflow_options");
        if (dfOptionsElement != null) {
            Unmarshaller dfOptionUnmarshaller = new DataflowOptionUnmarshaller();
            NodeList nodeList = getNodes(dfOptionsElement, "dataflow_option");
            for (int i = 0; i < nodeList.getLength(); i++) {
                dfOptions.add((DataflowOption) dfOptionUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return dfOptions;
    }

}
