/*
 * Pairs a process flow version definition with a flag saying whether the flow is exposed, and is
 * bound to XML through JAXB annotations. The name is not stored here but read from the wrapped
 * definition.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl;

import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(name = "ImportedProcessFlowDefinition")
public class ImportedProcessflow {
    private boolean exposed;
    private ProcessFlowVersionDefinition processFlow;

    /**
     * JAXB needs a no-argument constructor. This one starts unexposed with no flow, so getName
     * returns null until a flow is set.
     */
    public ImportedProcessflow() {
        this(false, null);
    }

    public ImportedProcessflow(boolean exposed, ProcessFlowVersionDefinition processFlow) {
        setExposed(exposed);
        setProcessFlow(processFlow);
    }

    public String getName() {
        return processFlow != null ? processFlow.getName() : null;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public ProcessFlowVersionDefinition getProcessFlow() {
        return processFlow;
    }

    public void setProcessFlow(ProcessFlowVersionDefinition processFlow) {
        this.processFlow = processFlow;
    }

    @Override
    public String toString() {
        return "ImportedProcessflow{" +
                "exposed=" + exposed +
                ", processFlow=" + processFlow +
                '}';
    }
}
