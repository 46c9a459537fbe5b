/*
 * Reports reportable stages that have output ports left unconnected. It first gathers every stage
 * that feeds a report input. Then, for each stage whose metadata marks it reportable, it checks
 * each output port. A port is flagged when it has no channel, the stage feeds no report, and the
 * metadata marks the port as required. One error is added per offending port, so a single stage
 * can be reported several times.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.validation;

import com.g1.dcg.stage.metadata.Port;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.validation.ValidationErrorType;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.ValidationRule;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reportable stage should have connections.
 *
 */
public class ConnectedReportableStageRule implements ValidationRule {

    /**
     * {0} is filled with the stage label.
     */
    private static final MessageFormat NEEDS_CONNECTION_MESSAGE_FORMAT = new MessageFormat("Reportable stage [{0}] should have a connection to another stage and/or a report.");

    private StageDescriptorProvider stageDescriptorProvider;

    public ConnectedReportableStageRule(StageDescriptorProvider stageDescriptorProvider) {
        this.stageDescriptorProvider = stageDescriptorProvider;
    }

    public ValidationResults validate(Object object) {
        assert (object instanceof DataflowVersionDefinition);
        DataflowVersionDefinition dataflow = (DataflowVersionDefinition) object;

        ValidationResults validationResults = new ValidationResults();
        // Stages referenced by any report input; such a stage counts as connected through its
        // report even when its output ports have no channels.
        Set<DataflowStageDefinition> connectedStages = new HashSet<DataflowStageDefinition>();
        
        for (DataflowReportDefinition report : dataflow.getReports()) {
            for (DataflowReportInputDefinition reportInput : report.getReportInputs()) {
                DataflowStageDefinition stage = reportInput.getDataflowStageDefinition();
                // Report inputs without a stage are skipped.
                if (stage != null) {
                    connectedStages.add(stage);
                }
            }
        }

        for (DataflowStageDefinition stage : dataflow.getStages()) {
            // A stage name without metadata is left to the undeployed-stage rule.
            StageMetadata stageDescriptor = stageDescriptorProvider.getStage(stage.getStageName());
            
            if (stageDescriptor != null && stageDescriptor.isReportable()) {
                
                List<DataflowOutputPortDefinition> outputPorts = stage.getOutputPorts();
                
                for (DataflowOutputPortDefinition outputPort : outputPorts) {
                    // The metadata port is looked up by the port name from the dataflow definition
                    // so its optional flag can be read.
                    Port port = stageDescriptor.getStageInterface().getOutputPort(outputPort.getPortName());
                    // Short-circuiting means isOptional is read only for unconnected ports of
                    // stages feeding no report. Example: a stage with two required, unconnected
                    // ports and no report gets two errors; the same stage referenced by a report
                    // gets none.
                    if (outputPort.getChannel() == null && !connectedStages.contains(stage) && !port.isOptional()) {
                        validationResults.addError(ValidationErrorType.Stage, stage.getLabel(), NEEDS_CONNECTION_MESSAGE_FORMAT.format(new Object[]{stage.getLabel()}));                        
                    }
                }

            }            
        }

        return validationResults;
    }
}
