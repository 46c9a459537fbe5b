// Stand-in for the platform's StageMetadata: what the server knows of a stage type - its name, the
// archive it came from and its settings class, its ports, whether it shows in the palette, whether it
// is also offered as a service and in which product group, the version of its module, the schema of
// the archive tables it uses, and for a stage made from an exposed dataflow, that dataflow and its
// version id.
package com.pb.spectrum.platform.server.common.deploy.car.stage;

import com.g1.dcg.stage.metadata.StageInterface;

import java.io.Serializable;

public class StageMetadata implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String carName;
    private String settingsClassname;
    private StageInterface stageInterface;
    private boolean allowDynamicInputPorts;
    private boolean allowDynamicOutputPorts;
    private boolean paletteItem;
    private boolean reportable;
    private boolean service;
    private boolean remotable = true;
    private String dataflow;
    private String dataflowId;
    private String productGroup;
    private Version version;
    private DataSchema schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getSettingsClassname() {
        return settingsClassname;
    }

    public void setSettingsClassname(String settingsClassname) {
        this.settingsClassname = settingsClassname;
    }

    public StageInterface getStageInterface() {
        return stageInterface;
    }

    public void setStageInterface(StageInterface stageInterface) {
        this.stageInterface = stageInterface;
    }

    public boolean isAllowDynamicInputPorts() {
        return allowDynamicInputPorts;
    }

    public void setAllowDynamicInputPorts(boolean allowDynamicInputPorts) {
        this.allowDynamicInputPorts = allowDynamicInputPorts;
    }

    public boolean isAllowDynamicOutputPorts() {
        return allowDynamicOutputPorts;
    }

    public void setAllowDynamicOutputPorts(boolean allowDynamicOutputPorts) {
        this.allowDynamicOutputPorts = allowDynamicOutputPorts;
    }

    /** Whether the stage's output can feed a report. */
    public boolean isReportable() {
        return reportable;
    }

    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }

    public boolean isPaletteItem() {
        return paletteItem;
    }

    public void setPaletteItem(boolean paletteItem) {
        this.paletteItem = paletteItem;
    }

    /** Whether the stage is also offered as a service, with a service configuration of its name. */
    public boolean isService() {
        return service;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    /** The dataflow this stage runs, or null for a stage type of its own. */
    public String getDataflow() {
        return dataflow;
    }

    public void setDataflow(String dataflow) {
        this.dataflow = dataflow;
    }

    public String getDataflowId() {
        return dataflowId;
    }

    public void setDataflowId(String dataflowId) {
        this.dataflowId = dataflowId;
    }

    /** The product group the stage is shown under; null for none. */
    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    /** The version of the module the stage came from; null if unknown. */
    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /** The tables of its archive the stage uses; null for none. */
    public DataSchema getSchema() {
        return schema;
    }

    public void setSchema(DataSchema schema) {
        this.schema = schema;
    }

    /** Whether other servers may run the stage on this one. */
    public boolean isRemotable() {
        return remotable;
    }

    public void setRemotable(boolean remotable) {
        this.remotable = remotable;
    }

    /** A deep copy, through serialization. */
    @Override
    public StageMetadata clone() {
        return (StageMetadata) org.springframework.util.SerializationUtils.deserialize(
                org.springframework.util.SerializationUtils.serialize(this));
    }
}
