package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.report.ReportConfiguration;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One version of a dataflow: who made it and when, its stages and the channels between them, its
 * inputs, outputs, reports, notifications and options, and how it is exposed as a service. Its
 * id, version name and comment, and creator come from {@link Version}.
 */
@NodeEntity(name = "DataflowVersion")
public class DataflowVersionDefinition extends Version {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so Java serialization skips it and a deserialized copy has null here until it is
     * set again.
     */
    private transient String dataflowLabel;

    /**
     * Also what setType falls back to on null, so the type is never null.
     */
    private static final DataflowType DEFAULT_TYPE = DataflowType.Subflow;

    private String name;
    private String version;
    private String productGroup;
    private String lastModifiedBy;
    private Date lastModifiedDate;
    private String icon;
    private String vendor;
    private DataflowType type = DEFAULT_TYPE;
    private List<ServiceExposure> serviceExposures = new ArrayList<>();
    private Map<String, String> properties = new HashMap<>();
    /**
     * Only stages and reports carry this persistence annotation marking them embedded in the
     * version.
     */
    @Relationship(type = "stage", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private Set<DataflowStageDefinition> stages = new HashSet<>();
    private List<DataflowInputDefinition> inputs = new ArrayList<>();
    private List<DataflowOutputDefinition> outputs = new ArrayList<>();
    @Relationship(type = "report", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private Set<DataflowReportDefinition> reports = new HashSet<>();
    private ReportConfiguration reportConfiguration;
    private List<NotificationDefinition> notifications = new ArrayList<>();
    private Set<DataflowOption> options = new HashSet<>();

    public DataflowVersionDefinition() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The dataflow's name, which identifies the dataflow a version belongs to. */
    @Override
    public String getEntityId() {
        return name;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.Dataflow;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /** The type; never null, Subflow until set. */
    public DataflowType getType() {
        return type;
    }

    /** Sets the type; null sets Subflow. */
    public void setType(DataflowType type) {
        this.type = type == null ? DEFAULT_TYPE : type;
    }

    /** How the dataflow is exposed as a service; an empty list when it is not. */
    public List<ServiceExposure> getServiceExposures() {
        return serviceExposures;
    }

    /** Sets the service exposures; null clears them. */
    public void setServiceExposures(List<ServiceExposure> serviceExposures) {
        // Every collection setter here keeps the collection passed in, not a copy, so the caller's
        // later changes show here.
        this.serviceExposures = serviceExposures == null ? new ArrayList<>() : serviceExposures;
    }

    /** The properties; an empty map when none are set. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /** Sets the properties; null clears them. */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    /** The stages; an empty set when none are set. */
    public Set<DataflowStageDefinition> getStages() {
        return stages;
    }

    /** Sets the stages; null clears them. */
    public void setStages(Set<DataflowStageDefinition> stages) {
        // Replacing the stages also changes what getChannels returns, since channels are gathered
        // from the stage ports.
        this.stages = stages == null ? new HashSet<>() : stages;
    }

    /** The inputs, in order; an empty list when none are set. */
    public List<DataflowInputDefinition> getInputs() {
        return inputs;
    }

    /** Sets the inputs; null clears them. */
    public void setInputs(List<DataflowInputDefinition> inputs) {
        this.inputs = inputs == null ? new ArrayList<>() : inputs;
    }

    /** The outputs, in order; an empty list when none are set. */
    public List<DataflowOutputDefinition> getOutputs() {
        return outputs;
    }

    /** Sets the outputs; null clears them. */
    public void setOutputs(List<DataflowOutputDefinition> outputs) {
        this.outputs = outputs == null ? new ArrayList<>() : outputs;
    }

    /**
     * The channels connected to the ports of the stages, inputs and outputs, each once. The set
     * is built on each call, so changing it changes nothing here; to add or remove a channel, set
     * it on a port.
     */
    public Set<DataflowChannelDefinition> getChannels() {
        // LinkedHashSet drops repeats by the channel's equals, so a channel reached from both ends
        // appears once. It keeps first-seen order: stage ports, then inputs, then outputs. Order
        // among stages follows the HashSet, so it is not fixed.
        Set<DataflowChannelDefinition> channels = new LinkedHashSet<>();
        for (DataflowStageDefinition stage : stages) {
            for (DataflowInputPortDefinition port : stage.getInputPorts()) {
                // Null ports are skipped here; a port without a channel is skipped in addChannel.
                addChannel(channels, port == null ? null : port.getChannel());
            }
            for (DataflowOutputPortDefinition port : stage.getOutputPorts()) {
                addChannel(channels, port == null ? null : port.getChannel());
            }
        }
        // An input feeds the flow, so its channel hangs off its output port; an output is reached
        // the other way, through its input port.
        for (DataflowInputDefinition input : inputs) {
            DataflowOutputPortDefinition port = input.getOutputPort();
            addChannel(channels, port == null ? null : port.getChannel());
        }
        for (DataflowOutputDefinition output : outputs) {
            DataflowInputPortDefinition port = output.getInputPort();
            addChannel(channels, port == null ? null : port.getChannel());
        }
        return channels;
    }

    /**
     * Keeps null out of the result, so callers of getChannels need no null check.
     */
    private static void addChannel(Set<DataflowChannelDefinition> channels, DataflowChannelDefinition channel) {
        if (channel != null) {
            channels.add(channel);
        }
    }

    /** The reports; an empty set when none are set. */
    public Set<DataflowReportDefinition> getReports() {
        return reports;
    }

    /** Sets the reports; null clears them. */
    public void setReports(Set<DataflowReportDefinition> reports) {
        this.reports = reports == null ? new HashSet<>() : reports;
    }

    /** How the reports are kept; null when the dataflow has no report configuration of its own. */
    public ReportConfiguration getReportConfiguration() {
        return reportConfiguration;
    }

    public void setReportConfiguration(ReportConfiguration reportConfiguration) {
        this.reportConfiguration = reportConfiguration;
    }

    /** The notifications, in order; an empty list when none are set. */
    public List<NotificationDefinition> getNotifications() {
        return notifications;
    }

    /** Sets the notifications; null clears them. */
    public void setNotifications(List<NotificationDefinition> notifications) {
        this.notifications = notifications == null ? new ArrayList<>() : notifications;
    }

    /** The dataflow options; an empty set when none are set. */
    public Set<DataflowOption> getOptions() {
        return options;
    }

    /** Sets the dataflow options; null clears them. */
    public void setOptions(Set<DataflowOption> options) {
        this.options = options == null ? new HashSet<>() : options;
    }

    /** The label errors of this dataflow are reported under; set while validating, not stored. */
    public String getDataflowLabel() {
        return dataflowLabel;
    }

    public void setDataflowLabel(String dataflowLabel) {
        this.dataflowLabel = dataflowLabel;
    }
}
