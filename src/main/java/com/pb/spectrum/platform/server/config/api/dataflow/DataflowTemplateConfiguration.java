/*
 * Holds one dataflow template specification as a serializable value; there is no setter, so the
 * specification is fixed once constructed.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;

/**
 * A dataflow template to register, by its specification.
 */
public class DataflowTemplateConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataflowTemplateSpecification dataflowTemplateSpecification;

    /**
     * Leaves the specification null, so callers of the getter must allow for that.
     */
    public DataflowTemplateConfiguration() {
    }

    public DataflowTemplateConfiguration(DataflowTemplateSpecification dataflowTemplateSpecification) {
        this.dataflowTemplateSpecification = dataflowTemplateSpecification;
    }

    public DataflowTemplateSpecification getDataflowTemplateSpecification() {
        return dataflowTemplateSpecification;
    }
}
