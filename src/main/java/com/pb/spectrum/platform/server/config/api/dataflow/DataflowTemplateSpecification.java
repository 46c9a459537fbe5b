package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A dataflow template as a module delivers it: the dataflow XML, the variables to replace in it,
 * and the vendor and version of the module.
 */
public class DataflowTemplateSpecification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dataflowXML;
    /**
     * Starts empty, and the setter swaps null for a new map, so the getter never returns null.
     */
    private Map<String, String> variableReplacements = new HashMap<>();
    private String vendor;
    private String version;

    public DataflowTemplateSpecification() {
    }

    /**
     * Leaves vendor and version null until they are set.
     */
    public DataflowTemplateSpecification(String dataflowXML) {
        this.dataflowXML = dataflowXML;
    }

    public String getDataflowXML() {
        return dataflowXML;
    }

    /** The values to put in place of the variables of the XML, by variable; an empty map when none are set. */
    public Map<String, String> getVariableReplacements() {
        return variableReplacements;
    }

    /** Sets the variable values; null clears them. */
    public void setVariableReplacements(Map<String, String> variableReplacements) {
        // The map passed in is kept, not copied, so later changes by the caller show here.
        this.variableReplacements = variableReplacements == null ? new HashMap<>() : variableReplacements;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
