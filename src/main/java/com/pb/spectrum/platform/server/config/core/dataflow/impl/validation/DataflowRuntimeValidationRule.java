package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.runtime.api.dataflow.DataflowRuntimeProvider;

/**
 * A wrapper around the runtime.validateDataflow call.
 *  This allows the runtime to do further validation of a dataflow.
 *
 */
public class DataflowRuntimeValidationRule implements ValidationRule {

    private DataflowRuntimeProvider dataflowRuntimeProvider;

    /**
     * The provider is set through a setter, not the constructor. It must be set before validate
     * runs, or validate throws a NullPointerException.
     */
    public void setDataflowRuntimeProvider(DataflowRuntimeProvider runtimeProvider) {
        this.dataflowRuntimeProvider = runtimeProvider;
    }


    /*
     * Just calls the validate call on the given Dataflow Runtime
     */
    public ValidationResults validate(Object object) {
        // The runtime's results are returned directly. The cast throws on anything that is not a
        // DataflowVersionDefinition, even when assertions are off.
        return dataflowRuntimeProvider.validateDataflow((DataflowVersionDefinition) object);
    }

}
