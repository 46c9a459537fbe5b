package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.TemplateConfig;

import java.io.Serializable;

/**
 * The configuration of a process flow activity as handed to the metadata persisters registered
 * for its activity type.
 */
public class TemplateConfigImpl implements TemplateConfig, Serializable {

    private static final long serialVersionUID = 1L;

    private ProcessFlowActivityDefinition activity;

    public TemplateConfigImpl() {
    }

    /**
     * Keeps the given activity as is, so passing null gives the same empty config as the
     * no-argument constructor.
     */
    public TemplateConfigImpl(ProcessFlowActivityDefinition activity) {
        this.activity = activity;
    }

    /** The activity configured; null when none is set. */
    public ProcessFlowActivityDefinition getActivity() {
        return activity;
    }
}
