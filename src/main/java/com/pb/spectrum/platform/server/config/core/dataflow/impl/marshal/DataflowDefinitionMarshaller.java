/*
 * Serialises a DataflowVersionDefinition into a "dataflow" XML element, either under a given DOM
 * node or as a standalone XML string. The root carries a fixed schema_version, the name as id, and
 * the version. Its children follow in a fixed order, and each collection is written by its own
 * marshaller class, created per call. Null collections are left out, while empty ones still
 * produce an empty wrapper element. Dates use BaseXML's per-thread short date-time format, so the
 * text depends on the default locale at write time.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOption;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataflowDefinitionMarshaller extends AbstractMarshaller implements Marshaller<DataflowVersionDefinition>,DataflowDefinitionXML {


    /**
     * Builds a fresh document, writes the dataflow as its root element and converts the document
     * to text. A ParserConfigurationException from document creation is wrapped in
     * MarshallerException, so callers handle a single exception type.
     */
    public String marshall(DataflowVersionDefinition dataflowVersionDefinition) throws MarshallerException {
        try {
            Document document = XMLUtil.createDocument();
            marshall(dataflowVersionDefinition,document);
            return XMLUtil.asXML(document);
        } catch (ParserConfigurationException e) {
            throw new MarshallerException(e);
        }
    }

    @Override
    public void marshall(DataflowVersionDefinition dataflowVersionDefinition, Node parentElement) throws MarshallerException {

        Element rootElement = addElement(parentElement, "dataflow");
        // schema_version is the literal "9.0" on every dataflow, whatever its content.
        rootElement.setAttribute("schema_version", "9.0");

        // The id attribute carries the dataflow's name; no separate identifier is written.
        rootElement.setAttribute("id", dataflowVersionDefinition.getName());
        rootElement.setAttribute("version",dataflowVersionDefinition.getVersion());
        // Children are appended in the order of these calls, so reordering the calls changes the
        // document layout that readers see.
        addElement(rootElement, "product_group", dataflowVersionDefinition.getProductGroup());
        addChannelsElement(rootElement, "channels", dataflowVersionDefinition.getChannels());
        addElement(rootElement,"created_by",dataflowVersionDefinition.getCreatedBy());
        // Written only when a created date is present. DATE_FORMAT.get() gives this thread its own
        // formatter, so concurrent marshalling does not share one DateFormat.
        if(dataflowVersionDefinition.getCreatedDate()!=null)addElement(rootElement,"created_date",DATE_FORMAT.get().format(dataflowVersionDefinition.getCreatedDate()));
        // Unlike the collection helpers, this passes the list on without a null check, leaving
        // null handling to ServiceExposureMarshaller.
        addServiceExposures(rootElement,dataflowVersionDefinition.getServiceExposures());
        addElement(rootElement, "icon", dataflowVersionDefinition.getIcon());
        addInputsElement(rootElement, "inputs", dataflowVersionDefinition.getInputs());
        addElement(rootElement,"last_modified_by",dataflowVersionDefinition.getLastModifiedBy());
        // Same rule as created_date: the element is skipped when the date is null.
        if(dataflowVersionDefinition.getLastModifiedDate()!=null)addElement(rootElement,"last_modified_date",DATE_FORMAT.get().format(dataflowVersionDefinition.getLastModifiedDate()));
        addOutputsElement(rootElement, "outputs", dataflowVersionDefinition.getOutputs());
        // The property map also goes to DefinitionPropertyBuilder without a null check here.
        addPropertiesElement(rootElement, "properties", dataflowVersionDefinition.getProperties());
        addStagesElement(rootElement, "stages", dataflowVersionDefinition.getStages());
        addReportsElement(rootElement, "reports", dataflowVersionDefinition.getReports());
        // Report configuration is written straight under the root, only when present, with no
        // wrapper element added by this class.
        if (dataflowVersionDefinition.getReportConfiguration() != null) {
            ReportConfigurationMarshaller reportConfigMarshaller = new ReportConfigurationMarshaller();
            reportConfigMarshaller.marshall(dataflowVersionDefinition.getReportConfiguration(), rootElement);
        }
        addNotificationElement(rootElement, "notifications", dataflowVersionDefinition.getNotifications());
        addOptionsElement(rootElement, "dataflow_options", dataflowVersionDefinition.getOptions());
        // getType() must be non-null or this line throws NullPointerException. The element holds
        // the string form of the type's getValue().
        addElement(rootElement,"type",String.valueOf(dataflowVersionDefinition.getType().getValue()));
        addElement(rootElement,"vendor",dataflowVersionDefinition.getVendor());
    }


    /**
     * Channels come from a Set, so their child order follows that set's own iteration order.
     */
    private void addChannelsElement(Element rootElement, String elementName, Set<DataflowChannelDefinition> channels) throws MarshallerException {
        if(channels!=null){
            Marshaller<DataflowChannelDefinition> channelMarshaller = new ChannelDefinitionMarshaller();
            Element channelsElement = addElement(rootElement,elementName,null);
            for (DataflowChannelDefinition channel : channels) {
                channelMarshaller.marshall(channel,channelsElement);
            }
        }
    }

    /**
     * Inputs come from a List, so their children keep list order.
     */
    private void addInputsElement(Element rootElement, String elementName, List<DataflowInputDefinition> inputs) throws MarshallerException {
        if(inputs!=null){
            Marshaller<DataflowInputDefinition> inputMarshaller = new DataflowInputMarshaller();
            Element inputsElement = addElement(rootElement,elementName,null);
            for (DataflowInputDefinition input : inputs) {
                inputMarshaller.marshall(input,inputsElement);
            }
        }
    }

    /**
     * Outputs also keep list order; a null list leaves out the "outputs" wrapper entirely.
     */
    private void addOutputsElement(Element rootElement, String elementName, List<DataflowOutputDefinition> outputs) throws MarshallerException {
        if(outputs!=null){
            Marshaller<DataflowOutputDefinition> outputMarshaller = new DataflowOutputMarshaller();
            Element outputsElement = addElement(rootElement,elementName,null);
            for (DataflowOutputDefinition output : outputs) {
                outputMarshaller.marshall(output,outputsElement);
            }
        }
    }

    /**
     * Delegates the whole list to ServiceExposureMarshaller, which appends directly under the root
     * element.
     */
    private void addServiceExposures(Element rootElement, List<ServiceExposure> serviceExposures) throws MarshallerException {
        ServiceExposureMarshaller serviceExposureMarshaller = new ServiceExposureMarshaller();
        serviceExposureMarshaller.marshall(serviceExposures,rootElement);
    }

    private void addPropertiesElement(Element rootElement, String elementName, Map<String, String> props) throws MarshallerException {
        DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();
        definitionPropertyBuilder.marshall(rootElement,elementName,props);
    }

    /**
     * Stages, like channels, follow the iteration order of their Set.
     */
    private void addStagesElement(Element rootElement, String elementName, Set<DataflowStageDefinition> stages) throws MarshallerException {
        if(stages!=null){
            Marshaller<DataflowStageDefinition> stageMarshaller = new StageDefinitionMarshaller();
            Element stagesElement = addElement(rootElement,elementName,null);
            for (DataflowStageDefinition stage : stages) {
                stageMarshaller.marshall(stage,stagesElement);
            }
        }
    }

    /**
     * Reports follow the iteration order of their Set; a null set writes no "reports" element.
     */
    private void addReportsElement(Element rootElement, String elementName, Set<DataflowReportDefinition> reports) throws MarshallerException {
        if(reports!=null){
            Marshaller<DataflowReportDefinition> reportMarshaller = new ReportDefinitionMarshaller();
            Element reportsElement = addElement(rootElement,elementName,null);
            for (DataflowReportDefinition report : reports) {
                reportMarshaller.marshall(report,reportsElement);
            }
        }
    }

    /**
     * Notifications keep list order inside the "notifications" wrapper.
     */
    private void addNotificationElement(Element rootElement, String elementName, List<NotificationDefinition> notifications) throws MarshallerException {
        if(notifications!=null){
            Marshaller<NotificationDefinition> notificationMarshaller = new NotificationDefinitionMarshaller();
            Element notificationsElement = addElement(rootElement,elementName,null);
            for (NotificationDefinition notification : notifications) {
                notificationMarshaller.marshall(notification,notificationsElement);
            }
        }
    }

    /**
     * Options are written under a "dataflow_options" wrapper in the iteration order of their Set.
     */
    private void addOptionsElement(Element rootElement, String elementName, Set<DataflowOption> options) throws MarshallerException {
        if(options!=null){
            Marshaller<DataflowOption> dfOptionMarshaller = new DataflowOptionMarshaller();
            Element optionsElement = addElement(rootElement,elementName,null);
            for (DataflowOption option : options) {
                dfOptionMarshaller.marshall(option,optionsElement);
            }
        }
    }
}
