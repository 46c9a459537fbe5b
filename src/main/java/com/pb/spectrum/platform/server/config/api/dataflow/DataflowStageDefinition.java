package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A stage of a dataflow: which stage it runs, how it runs, its settings, options and ports, and
 * for a stage that embeds one, the child dataflow.
 */
@NodeEntity(name = "DataflowStage")
public class DataflowStageDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is dropped on serialization and comes back null; equals ignores it as well.
     */
    private transient String dataflowLabel;

    /**
     * Marked as the entity's id for the store; left out of equals and hashCode.
     */
    @Id
    private String id;
    private String stageId;
    private String stageName;
    private String stageVersion;
    private String dataflow;
    private String label;
    private int numInstances = 1;
    /**
     * Both this flag and batchSize start at false and 0, and both take part in equals.
     */
    private boolean distributed;
    private String groupFieldName;
    private int batchSize;
    private String tablespaceId;
    private String serverId;
    /**
     * Compared as raw text in equals, so the same XML written with different spacing or attribute
     * order makes two stages unequal.
     */
    private String settings;
    private List<DataflowInputPortDefinition> inputPorts = new ArrayList<>();
    private List<DataflowOutputPortDefinition> outputPorts = new ArrayList<>();
    private Map<String, String> options = new HashMap<>();
    private Map<String, String> properties = new HashMap<>();
    @Relationship(type = "childDataflow", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private DataflowVersionDefinition childDataflowVersionDefinition;

    public DataflowStageDefinition() {
    }

    /** The store's id of this stage; null until stored. It takes no part in equality. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    /** The name of the stage type this stage runs. */
    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getStageVersion() {
        return stageVersion;
    }

    public void setStageVersion(String stageVersion) {
        this.stageVersion = stageVersion;
    }

    /** The id of the dataflow this stage refers to; null for a stage that refers to none. */
    public String getDataflow() {
        return dataflow;
    }

    public void setDataflow(String dataflow) {
        this.dataflow = dataflow;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The number of instances that run; 1 until set. */
    public int getNumInstances() {
        return numInstances;
    }

    public void setNumInstances(int numInstances) {
        // Stored as given; nothing here rejects zero or a negative count.
        this.numInstances = numInstances;
    }

    public boolean isDistributed() {
        return distributed;
    }

    public void setDistributed(boolean distributed) {
        this.distributed = distributed;
    }

    public String getGroupFieldName() {
        return groupFieldName;
    }

    public void setGroupFieldName(String groupFieldName) {
        this.groupFieldName = groupFieldName;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public String getTablespaceId() {
        return tablespaceId;
    }

    public void setTablespaceId(String tablespaceId) {
        this.tablespaceId = tablespaceId;
    }

    /** The id of the server the stage runs on; null for the local server. */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** The settings of the stage, as XML text. */
    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    /** The input ports, in order; an empty list when none are set. */
    public List<DataflowInputPortDefinition> getInputPorts() {
        return inputPorts;
    }

    /** Sets the input ports; null clears them. */
    public void setInputPorts(List<DataflowInputPortDefinition> inputPorts) {
        // A non-null list is kept as given, not copied, so the caller's later changes show
        // through; the other list and map setters below behave the same way.
        this.inputPorts = inputPorts == null ? new ArrayList<>() : inputPorts;
    }

    /** The output ports, in order; an empty list when none are set. */
    public List<DataflowOutputPortDefinition> getOutputPorts() {
        return outputPorts;
    }

    /** Sets the output ports; null clears them. */
    public void setOutputPorts(List<DataflowOutputPortDefinition> outputPorts) {
        this.outputPorts = outputPorts == null ? new ArrayList<>() : outputPorts;
    }

    /** The option values by option name; an empty map when none are set. */
    public Map<String, String> getOptions() {
        return options;
    }

    /** Sets the option values; null clears them. */
    public void setOptions(Map<String, String> options) {
        this.options = options == null ? new HashMap<>() : options;
    }

    /** The properties; an empty map when none are set. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /** Sets the properties; null clears them. */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    /** The dataflow embedded in this stage; null for a stage that embeds none. */
    public DataflowVersionDefinition getChildDataflowVersionDefinition() {
        return childDataflowVersionDefinition;
    }

    public void setChildDataflowVersionDefinition(DataflowVersionDefinition childDataflowVersionDefinition) {
        // Null for a stage that embeds no dataflow; changing it never changes equality or the
        // hash.
        this.childDataflowVersionDefinition = childDataflowVersionDefinition;
    }

    /**
     * Compares every field but the store id and the child dataflow, which has no equality of its
     * own.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataflowStageDefinition other = (DataflowStageDefinition) o;
        // The primitive fields are tested first; ports compare in order and reach into their
        // channels, so two stages wired to different channels are unequal.
        return numInstances == other.numInstances && distributed == other.distributed
                && batchSize == other.batchSize && Objects.equals(stageId, other.stageId)
                && Objects.equals(stageName, other.stageName) && Objects.equals(stageVersion, other.stageVersion)
                && Objects.equals(dataflow, other.dataflow) && Objects.equals(label, other.label)
                && Objects.equals(groupFieldName, other.groupFieldName)
                && Objects.equals(tablespaceId, other.tablespaceId) && Objects.equals(serverId, other.serverId)
                && Objects.equals(settings, other.settings)
                && Objects.equals(inputPorts, other.inputPorts) && Objects.equals(outputPorts, other.outputPorts)
                && Objects.equals(options, other.options) && Objects.equals(properties, other.properties);
    }

    /** Hashes on the id alone, so a stage keeps its place in a set when other fields change. */
    @Override
    public int hashCode() {
        // stageId is also compared in equals, so equal stages hash alike; change it only while the
        // stage is outside any hash set.
        return Objects.hashCode(stageId);
    }

    /** The label errors of this stage are reported under; set while validating, not stored. */
    public String getDataflowLabel() {
        return dataflowLabel;
    }

    public void setDataflowLabel(String dataflowLabel) {
        // Not stored and not compared, so it can be set during validation without changing
        // equality.
        this.dataflowLabel = dataflowLabel;
    }
}
