/*
 * Declares the graph paths that impact analysis and lineage may follow through dataflow metadata,
 * and registers them with the inherited metadataPersisterProvider. A path starts at a vertex label
 * and chains edge names, each with a direction, to the next label. For example, a Dataflow reaches
 * a DataflowVersion through currentSaved. Each path is passed with an Inclusion value, and some
 * also carry a label list. Every unregister call here repeats the path, inclusion and label list
 * of a register call, so a change on one side needs the same change on the other to keep them
 * paired.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.metadata;

import static com.pb.spectrum.api.metadata.Transitions.label;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.platform.server.config.core.metadata.AbstractMetadataTransitionManager;

public class DataflowMetadataTransitionManager extends AbstractMetadataTransitionManager {
    @Override
    protected String getName() {
        return "Dataflow";
    }

    @Override
    protected void registerImpactAnalysisTransitions() {
        // Both currentSaved and exposed are registered in both directions. A walk can go from a
        // dataflow to its saved or exposed version, and back from either version to the dataflow.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        // This is the reverse of the hop above. It is written from the version's side, so it uses
        // incoming with the same edge name.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        // This two-hop path runs from the saved version through its dataflow to the exposed
        // version. It uses Inclusion.Exclude with the labels DataflowVersion, Dataflow and
        // ReportTemplate; the lineage list below has Stage where this one has ReportTemplate.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_DataflowVersion", "platform_Dataflow", "platform_ReportTemplate"
        );
        // Same cross-version walk in the other direction, from the exposed version to the saved
        // one, with the same Exclude label list.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_DataflowVersion", "platform_Dataflow", "platform_ReportTemplate"
        );
        // Reaches the Stage vertices a version holds through dataflowStage. The next call extends
        // this same hop by one step.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .outgoing("dataflowStage")
                        .label("platform_Stage"),
                Inclusion.Include
        );
        // Goes one hop past the stage to the DataflowStage it is typed as.
        // StageTypeMetadataPersister and DataflowVersionMetadataPersister both create these
        // stageType edges.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .outgoing("dataflowStage")
                        .label("platform_Stage")
                        .outgoing("stageType")
                        .label("platform_DataflowStage"),
                Inclusion.Include
        );
        // Reaches a version's Activity vertices through dataflowActivity, the only path here that
        // touches activities.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .outgoing("dataflowActivity")
                        .label("platform_Activity"),
                Inclusion.Include
        );
        // This is the only head transition in this manager. Its Stage to DataflowStage hop also
        // forms the tail end of the two-hop path above. It must be unregistered through the
        // head-specific method.
        metadataPersisterProvider.registerHeadImpactAnalysisTransition(
                label("platform_Stage")
                        .outgoing("stageType")
                        .label("platform_DataflowStage"),
                Inclusion.Include
        );
        // Follows the reportType edge that DataflowReportMetadataPersister merges from a
        // ReportTemplate to a DataflowReport.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                label("platform_ReportTemplate")
                        .outgoing("reportType")
                        .label("platform_DataflowReport"),
                Inclusion.Include
        );
    }

    @Override
    protected void registerLineageTransitions() {
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        // This is the same saved-to-exposed path as in impact analysis, but its Exclude label list
        // is Dataflow, Stage and DataflowVersion.
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_Dataflow", "platform_Stage", "platform_DataflowVersion"
        );
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_Dataflow", "platform_Stage", "platform_DataflowVersion"
        );
        // Follows stageTypeDataflow backwards from a DataflowStage to the Stage pointing at it.
        // DataflowVersionMetadataPersister creates these edges, and only for stages that have a
        // stageDataflow edge.
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_DataflowStage")
                        .incoming("stageTypeDataflow")
                        .label("platform_Stage"),
                Inclusion.Include
        );
        // Continues from that Stage back through dataflowStage to the DataflowVersion that links
        // to it. Together with the previous call, this lets lineage climb from a stage type up to
        // a version.
        metadataPersisterProvider.registerTailLineageTransition(
                label("platform_Stage")
                        .incoming("dataflowStage")
                        .label("platform_DataflowVersion"),
                Inclusion.Include
        );
    }

    @Override
    protected void unregisterImpactAnalysisTransitions() {
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_DataflowVersion", "platform_Dataflow", "platform_ReportTemplate"
        );
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_DataflowVersion", "platform_Dataflow", "platform_ReportTemplate"
        );
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .outgoing("dataflowStage")
                        .label("platform_Stage"),
                Inclusion.Include
        );
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .outgoing("dataflowStage")
                        .label("platform_Stage")
                        .outgoing("stageType")
                        .label("platform_DataflowStage"),
                Inclusion.Include
        );
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                label("platform_DataflowVersion")
                        .outgoing("dataflowActivity")
                        .label("platform_Activity"),
                Inclusion.Include
        );
        // The head transition is removed with the head variant, matching how
        // registerImpactAnalysisTransitions added it.
        metadataPersisterProvider.unregisterHeadImpactAnalysisTransition(
                label("platform_Stage")
                        .outgoing("stageType")
                        .label("platform_DataflowStage"),
                Inclusion.Include
        );
    }

    @Override
    protected void unregisterLineageTransitions() {
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow"),
                Inclusion.Include);
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_Dataflow", "platform_Stage", "platform_DataflowVersion"
        );
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude,
                "platform_Dataflow", "platform_Stage", "platform_DataflowVersion"
        );
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_DataflowStage")
                        .incoming("stageTypeDataflow")
                        .label("platform_Stage"),
                Inclusion.Include
        );
        metadataPersisterProvider.unregisterTailLineageTransition(
                label("platform_Stage")
                        .incoming("dataflowStage")
                        .label("platform_DataflowVersion"),
                Inclusion.Include
        );
    }
}
