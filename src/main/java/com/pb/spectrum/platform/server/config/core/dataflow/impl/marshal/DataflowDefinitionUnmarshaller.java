/*
 * Builds an ImportedDataflow from a dataflow XML document. The flags for exposure and updating are
 * read first, then the schema version is checked and the whole document is validated against an
 * XSD, and only then is the dataflow element read into a DataflowVersionDefinition. Channels are
 * read before stages, inputs and outputs because each of those readers gets the channel set, and
 * stages are read before reports for the same reason. Most child collections come from a small
 * dedicated unmarshaller built for each call, and a missing container element gives an empty
 * collection.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;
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
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.stage.persistence.StagePersistenceManager;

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

public class DataflowDefinitionUnmarshaller extends AbstractMarshaller
        implements
            Unmarshaller<ImportedDataflow>,
            DataflowDefinitionXML
{

    /**
     * Location of the XSD that validate hands to SchemaValidator. Its name carries the same 9.0
     * version that checkSchemaVersion requires.
     */
    private static final String SCHEMA_PATH = "com/pb/spectrum/platform/server/config/core/dataflow/impl/marshal/dataflow-9.0.xsd";
    private static Log log = LogFactory.getLog(DataflowDefinitionUnmarshaller.class);

    protected DataflowPersistenceManager dataflowPersistenceManager;
    protected StagePersistenceManager stagePersistenceManager;

    public void setDataflowPersistenceManager(DataflowPersistenceManager dataflowPersistenceManager)
    {
        this.dataflowPersistenceManager = dataflowPersistenceManager;
    }

    public void setStagePersistenceManager(StagePersistenceManager stagePersistenceManager)
    {
        this.stagePersistenceManager = stagePersistenceManager;
    }

    @Override
    public ImportedDataflow unmarshall(Node rootNode) throws MarshallerException
    {
        // Filled in at the end, after every part of the definition has been read without an
        // exception.
        ImportedDataflow importedDataflow = new ImportedDataflow();
        // the exposed flag is read from the node passed in, before moving to the dataflow element
        boolean exposed = getBooleanValue(rootNode, EXPOSED, false);

        // DATAFLOW_ELEMENT is an XPath starting with "//", so the dataflow element is found
        // whether the caller passes the document or a wrapper element. From here on rootNode
        // points at that element, which is why exposed had to be read first.
        rootNode = getNode(rootNode, DATAFLOW_ELEMENT);

        // Unlike exposed, update_existing is read relative to the dataflow element itself.
        boolean updateExisting = getBooleanValue(rootNode, UPDATE_EXISTING, false);

        Element rootElement = (Element) rootNode;

        String schemaVersion = rootElement.getAttribute(SCHEMA_VERSION);
        // The version check runs before validation, so a document with another schema_version
        // fails with a clear message instead of an XSD error. A missing attribute also fails.
        checkSchemaVersion(schemaVersion);

        try
        {
            // Validation serializes the owner document, so the whole document is checked and not
            // just the dataflow element.
            validate(XMLUtil.asXML(rootNode.getOwnerDocument()));
        }
        catch (Exception e)
        {
            // Any validation or serialization failure is wrapped, so callers only have to handle
            // MarshallerException.
            throw new MarshallerException(e);
        }

        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();

        // The id attribute becomes the dataflow name. That name is later copied into the report
        // configuration.
        String dataflowName = getNodeValue(rootNode, "@id", null);
        dataflow.setName(dataflowName);

        dataflow.setVersion(getNodeValue(rootNode, VERSION_ATTR, null));
        // A dataflow without a product_group is filed under "Other Services".
        dataflow.setProductGroup(getNodeValue(rootNode, PRODUCT_GROUP, "Other Services"));
        dataflow.setCreatedBy(getNodeValue(rootNode, CREATED_BY, null));

        // Get the createdDate
        String dateStr = getNodeValue(rootNode, CREATED_DATE, null);

        if (dateStr != null)
        {
            try
            {
                // A bad date does not stop the import. The warning is logged and the created date
                // is left unset.
                dataflow.setCreatedDate(DATE_FORMAT.get().parse(dateStr));
            }
            catch (ParseException | NumberFormatException e)
            {
                log.warn("Invalid created_date format specified in dataflow import [" + dateStr + "]");
            }
        }

        dataflow.setServiceExposures(getServiceExposures(rootNode));
        dataflow.setIcon(getNodeValue(rootNode, ICON, null));
        dataflow.setLastModifiedBy(getNodeValue(rootNode, LAST_MODIFIED_BY, null));

        // Get the modifiedDate
        dateStr = getNodeValue(rootNode, LAST_MODIFIED_DATE, null);

        if (dateStr != null)
        {
            try
            {
                // Handled like created_date: a bad value is logged and the date is left unset.
                dataflow.setLastModifiedDate(DATE_FORMAT.get().parse(dateStr));
            }
            catch (ParseException | NumberFormatException e)
            {
                log.warn("Invalid last_modified_date format specified in dataflow import [" + dateStr + "]");
            }
        }

        // The integer type code is mapped to a DataflowType by DataflowType.getType.
        dataflow.setType(DataflowType.getType(getIntValue(rootNode, TYPE)));
        dataflow.setVendor(getNodeValue(rootNode, VENDOR));

        // Start by getting all of the channels defined at the dataflow level
        Set<DataflowChannelDefinition> channels = getChannels(rootNode);

        dataflow.setProperties(getProperties(rootNode));

        Set<DataflowStageDefinition> stages = getStages(rootNode, channels);
        dataflow.setStages(stages);

        // Reports are read after stages because ReportDefinitionUnmarshaller is built from the
        // stage set.
        dataflow.setReports(getReports(rootNode, stages));

        // Set/Get the ReportConfiguration
        Unmarshaller reportConfigUnmarshaller = new ReportConfigurationUnmarshaller();
        // The report configuration is read from the dataflow element as a whole, not from one
        // child element.
        dataflow.setReportConfiguration((ReportConfiguration) reportConfigUnmarshaller.unmarshall(rootNode));

        if (dataflow.getReportConfiguration() != null)
        {
            // The configuration is tied to the dataflow by its name. This is skipped when no
            // configuration was produced.
            dataflow.getReportConfiguration().setDataflowDefinitionId(dataflow.getName());
        }

        dataflow.setNotifications(getNotifications(rootNode));

        dataflow.setInputs(getInputs(rootNode, channels));

        dataflow.setOutputs(getOutputs(rootNode, channels));

        dataflow.setOptions(getOptions(rootNode));

        // The three values are set only after parsing succeeded, so a failed import never returns
        // a half-filled object.
        importedDataflow.setExposed(exposed);
        importedDataflow.setDataflow(dataflow);
        importedDataflow.setUpdateIfExists(updateExisting);

        return importedDataflow;
    }

    protected void checkSchemaVersion(String schemaVersion) throws MarshallerException
    {
        // Exact string match against SCHEMA_VERSION_VALUE. For example, "9.0" passes, while "9" or
        // "9.0.1" throw.
        if (!SCHEMA_VERSION_VALUE.equals(schemaVersion))
        {
            throw new MarshallerException(
                    "Schema version of imported dataflow [" + schemaVersion + "] is not supported.");
        }
    }

    protected void validate(String xml) throws Exception
    {
        // A new validator is created on each call. Any exception is left to unmarshall to wrap.
        new SchemaValidator().validate(xml, SCHEMA_PATH);
    }

    protected Set<DataflowStageDefinition> getStages(Node rootElement, Set<DataflowChannelDefinition> channels)
            throws MarshallerException
    {
        // A HashSet, so stage definitions that are equal by equals collapse into one and document
        // order is not kept.
        Set<DataflowStageDefinition> stages = new HashSet<DataflowStageDefinition>();
        Element stagesElement = (Element) getNode(rootElement, STAGES);
        if (stagesElement != null)
        {
            NodeList nodeList = getNodes(stagesElement, "stage");
            // One stage unmarshaller serves every stage. It gets the dataflow-level channels and
            // also this instance.
            StageDefinitionUnmarshaller stageUnmarshaller = new StageDefinitionUnmarshaller(channels, this);
            // Convert each node to a StageDefinition object
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                stages.add(stageUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return stages;
    }

    protected Set<DataflowReportDefinition> getReports(Node rootElement, Set<DataflowStageDefinition> stages)
            throws MarshallerException
    {
        // Built before the reports element is looked up, so it exists even when there are no
        // reports.
        Unmarshaller reportUnmarshaller = new ReportDefinitionUnmarshaller(stages);
        Set<DataflowReportDefinition> reports = new HashSet<DataflowReportDefinition>();

        Element reportsElement = (Element) getNode(rootElement, REPORTS);
        if (reportsElement != null)
        {
            NodeList nodeList = getNodes(reportsElement, "report");
            // Convert each node to a DataflowReportDefinition object
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                reports.add((DataflowReportDefinition) reportUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }

        return reports;
    }

    protected List<NotificationDefinition> getNotifications(Node rootElement) throws MarshallerException
    {
        // A list, so notifications keep their document order and duplicates are kept.
        List<NotificationDefinition> notifications = new ArrayList<NotificationDefinition>();
        Element notificationsElement = (Element) getNode(rootElement, NOTIFICATIONS);
        if (notificationsElement != null)
        {
            Unmarshaller notificationUnmarshaller = new NotificationDefinitionUnmarshaller();
            NodeList nodeList = getNodes(notificationsElement, "notification");
            // Convert each node to a Notification object
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                notifications.add((NotificationDefinition) notificationUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return notifications;
    }

    protected Set<DataflowChannelDefinition> getChannels(Node rootElement) throws MarshallerException
    {
        // Channels have no parameters, so one ChannelDefinitionUnmarshaller serves every channel
        // element.
        Unmarshaller unmarshaller = new ChannelDefinitionUnmarshaller();
        Set<DataflowChannelDefinition> channels = new HashSet<DataflowChannelDefinition>();

        Element channelsElement = (Element) getNode(rootElement, CHANNELS);
        if (channelsElement != null)
        {
            NodeList nodeList = getNodes(channelsElement, CHANNEL);
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                // Channels equal by equals are stored once, so stages, inputs and outputs resolve
                // against distinct channels.
                channels.add((DataflowChannelDefinition) unmarshaller.unmarshall(nodeList.item(i)));
            }
        }

        return channels;
    }

    /**
     * @param rootElement
     * @return List<ServiceExposure>
     * @throws MarshallerException
     */
    public List<ServiceExposure> getServiceExposures(Node rootElement) throws MarshallerException
    {
        ServiceExposureUnmarshaller unmarshaller = new ServiceExposureUnmarshaller();
        // The dataflow element is passed whole, and ServiceExposureUnmarshaller finds the
        // exposures inside it.
        return unmarshaller.unmarshall(rootElement);
    }

    protected Map<String, String> getProperties(Node rootElement) throws MarshallerException
    {
        DefinitionPropertyBuilder definitionPropertyBuilder = new DefinitionPropertyBuilder();
        // Returned as is when there is no properties element, so callers get an empty map rather
        // than null.
        Map<String, String> props = new HashMap<String, String>();
        Element propertiesElement = (Element) getNode(rootElement, PROPERTIES);
        if (propertiesElement != null)
        {
            // The builder's map replaces the empty default completely.
            props = definitionPropertyBuilder.getProperties(propertiesElement);
        }
        return props;
    }

    protected List<DataflowInputDefinition> getInputs(Node rootElement, Set<DataflowChannelDefinition> channels)
            throws MarshallerException
    {
        List<DataflowInputDefinition> inputs = new ArrayList<DataflowInputDefinition>();
        Element inputsElement = (Element) getNode(rootElement, INPUTS);
        if (inputsElement != null)
        {
            NodeList nodeList = getNodes(inputsElement, "input");
            // The input unmarshaller resolves each input's output port against the dataflow-level
            // channels.
            Unmarshaller inputUnmarshaller = new DataflowInputUnmarshaller(channels);

            for (int i = 0; i < nodeList.getLength(); i++)
            {
                // Inputs keep their document order in the list.
                inputs.add((DataflowInputDefinition) inputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return inputs;
    }

    protected List<DataflowOutputDefinition> getOutputs(Node rootElement, Set<DataflowChannelDefinition> channels)
            throws MarshallerException
    {
        List<DataflowOutputDefinition> outputs = new ArrayList<DataflowOutputDefinition>();
        Element outputsElement = (Element) getNode(rootElement, OUTPUTS);
        if (outputsElement != null)
        {
            NodeList nodeList = getNodes(outputsElement, "output");
            // Outputs are resolved against the same channel set as stages and inputs.
            Unmarshaller outputUnmarshaller = new DataflowOutputUnmarshaller(channels);

            for (int i = 0; i < nodeList.getLength(); i++)
            {
                outputs.add((DataflowOutputDefinition) outputUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return outputs;
    }

    protected Set<DataflowOption> getOptions(Node rootElement) throws MarshallerException
    {
        // A HashSet, so options equal by equals are stored once.
        Set<DataflowOption> dfOptions = new HashSet<DataflowOption>();
        Element dfOptionsElement = (Element) getNode(rootElement, DATAFLOW_OPTIONS);
        if (dfOptionsElement != null)
        {
            Unmarshaller dfOptionUnmarshaller = new DataflowOptionUnmarshaller();
            NodeList nodeList = getNodes(dfOptionsElement, "dataflow_option");
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                dfOptions.add((DataflowOption) dfOptionUnmarshaller.unmarshall(nodeList.item(i)));
            }
        }
        return dfOptions;
    }
}
