package com.pb.spectrum.platform.server.config.core.dataflow.impl;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.io.Serializable;

/**
 * This class holds values for a dataflow being imported or exported.
 */
public class ImportedDataflow implements Serializable {

    //--------------------------------------------------------------------------
    // Instance variables

    private boolean exposed;
    /**
     * Defaults to false in both shorter constructors. Only the three-argument constructor can set
     * it to true.
     */
    private boolean updateIfExists;
    /**
     * May be null, for example after the no-arg constructor. getName then returns null instead of
     * throwing.
     */
    private DataflowVersionDefinition dataflow;

    /**
     * No-arg constructor
     */
    public ImportedDataflow() {
        // Required by Serializable-style frameworks that instantiate the class first and then fill
        // it in through the setters.
        this(false, false, null);
    }

    /**
     * Constructor to create an <code>ImportedDataflow</code> using the defaults
     * @param exposed Whether this dataflow will be exposed
     * @param dfDef The DataflowVersionDefinition to import
     */
    public ImportedDataflow(boolean exposed, DataflowVersionDefinition dfDef) {
        this(exposed, false, dfDef);
    }

    /**
     * Constructor to create an <code>ImportedDataflow</code> using the given parameters
     * @param exposed Whether or not to expose the dataflow
     * @param updateIfExists Whether or not to update the dataflow info if it already exists
     * @param dfDef The DataflowVersionDefinition to import
     */
    public ImportedDataflow(boolean exposed, boolean updateIfExists, DataflowVersionDefinition dfDef) {
        // The setters are used, not direct field writes. A subclass that overrides them also sees
        // the constructor values.
        this.setExposed(exposed);
        this.setDataflow(dfDef);
        this.setUpdateIfExists(updateIfExists);
    }

    /**
     * Gets the name of the wrapped DataflowVersionDefinition
     * @return The name of the wrapped DataflowVersionDefinition or <code>null</code> if this
     * <code>ImportedDataflow</code> is not wrapping a DataflowVersionDefinition
     */
    public String getName() {
        return dataflow != null ? dataflow.getName() : null;
    }

    /**
     * Gets whether this dataflow will be exposed
     * @return Whether the dataflow will be exposed
     */
    public boolean isExposed() {
        return exposed;
    }

    /**
     * Sets whether this dataflow will be exposed
     * @param exposed Whether the dataflow will be exposed
     */
    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    /**
     * Gets the DataflowVersionDefinition to import
     * @return The DataflowVersionDefinition
     */
    public DataflowVersionDefinition getDataflow() {
        return dataflow;
    }
    /**
     * Sets the DataflowVersionDefinition to import
     * @param dataflow The DataflowVersionDefinition
     */
    public void setDataflow(DataflowVersionDefinition dataflow) {
        this.dataflow = dataflow;
    }

    /**
     * Gets whether the dataflow info should be updated if the dataflow already
     * exists in the system.
     * @return True if the dataflow info should be updated
     */
    public boolean isUpdateIfExists() {
        return updateIfExists;
    }
    /**
     * Sets whether the dataflow info should be updated if the dataflow already
     * exists in the system.
     * @param updateIfExists True to update the dataflow info
     */
    public void setUpdateIfExists(boolean updateIfExists) {
        this.updateIfExists = updateIfExists;
    }
}
