/*
 * Declares, for process flows, which graph paths the shared metadata persister provider may follow
 * when it walks impact analysis and lineage, and withdraws the same paths again. Each path starts
 * at a vertex label and steps along named edges, outgoing or incoming, to further labels. The
 * provider receives each path with an Inclusion value and, on some entries, a list of labels. The
 * base class decides when the four overridden register and unregister methods run; this class only
 * supplies the paths. Each unregister method repeats its register counterpart call for call, with
 * identical arguments.
 */
package com.pb.spectrum.platform.server.config.core.processflow.metadata;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.platform.server.config.core.metadata.AbstractMetadataTransitionManager;

/**
 * metadataPersisterProvider is inherited from AbstractMetadataTransitionManager and is never
 * assigned here, yet every method below calls it.
 */
public class ProcessFlowMetadataTransitionManager extends AbstractMetadataTransitionManager {

    @Override
    protected String getName() {
        // Returned to AbstractMetadataTransitionManager, which decides how the name is used;
        // nothing in this class reads it.
        return "Process Flow";
    }

    @Override
    protected void registerImpactAnalysisTransitions() {
        // The first four entries link a process flow and its version in both directions, once over
        // the currentSaved edge and once over exposed. A traversal starting at either end can
        // therefore cross to the other, whichever of the two edges joins them.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        // These three-hop paths lead from one version through its process flow to a sibling
        // version, arriving by currentSaved and leaving by exposed or the reverse. They are
        // registered with Inclusion.Exclude and the ProcessFlowVersion label, unlike the Include
        // entries above that cover each single hop.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        // The same sibling-version detour on dataflows, from version to dataflow to another
        // version, is registered with Exclude and the Activity label. Impact analysis registers
        // only the exposed-then-currentSaved direction, while the lineage method registers both
        // directions.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude, "platform_Activity");

        // This Activity-to-ProcessFlowActivity path over activityType, the edge
        // ProcessFlowVersionMetadataPersister merges, is registered twice. Here it has Include
        // alone, and in the next call it has Exclude with the ProcessFlow and ProcessFlowVersion
        // labels. Each of the two calls has its own unregister counterpart.
        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_Activity")
                        .outgoing("activityType")
                        .label("platform_ProcessFlowActivity"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailImpactAnalysisTransition(
                Transitions.label("platform_Activity")
                        .outgoing("activityType")
                        .label("platform_ProcessFlowActivity"),
                Inclusion.Exclude, "platform_ProcessFlow", "platform_ProcessFlowVersion");
    }

    @Override
    protected void registerLineageTransitions() {
        // The lineage set starts with the same six process-flow and version paths as the
        // impact-analysis set, with identical Inclusion arguments. The two sets are written out
        // separately, so a change to one does not carry over to the other.
        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        // From here lineage leaves the process flow. A ProcessFlowActivity steps back over
        // activityTypeDataflow to the Activity it names, an edge
        // ProcessFlowVersionMetadataPersister creates only for job activities. The next entry
        // steps back over dataflowActivity to a DataflowVersion. Both are Include entries carrying
        // the ProcessFlow, Activity and ProcessFlowVersion labels. Impact analysis registers
        // neither of these edges, and lineage has no activityType entry.
        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_ProcessFlowActivity")
                        .incoming("activityTypeDataflow")
                        .label("platform_Activity"),
                Inclusion.Include, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_Activity")
                        .incoming("dataflowActivity")
                        .label("platform_DataflowVersion"),
                Inclusion.Include, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");

        // Both directions of the dataflow sibling-version detour are Exclude entries here and
        // carry the same three labels as the two entries above. The matching impact-analysis entry
        // carries only Activity.
        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");

        metadataPersisterProvider.registerTailLineageTransition(
                Transitions.label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");
    }

    /**
     * Mirrors registerImpactAnalysisTransitions call for call: the same nine paths, with the same
     * Inclusion values and labels, in the same order. Any path added to, changed in or dropped
     * from the register method must be matched here, so that each unregister call receives exactly
     * the arguments its register call passed.
     */
    @Override
    protected void unregisterImpactAnalysisTransitions() {
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude, "platform_Activity");

        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_Activity")
                        .outgoing("activityType")
                        .label("platform_ProcessFlowActivity"),
                Inclusion.Include);

        // Both activityType registrations are withdrawn, this one with Exclude and two labels and
        // the one above with Include alone, matching the pair registered earlier.
        metadataPersisterProvider.unregisterTailImpactAnalysisTransition(
                Transitions.label("platform_Activity")
                        .outgoing("activityType")
                        .label("platform_ProcessFlowActivity"),
                Inclusion.Exclude, "platform_ProcessFlow", "platform_ProcessFlowVersion");
    }

    /**
     * Mirrors registerLineageTransitions with the same ten paths and arguments in the same order.
     * Keep the two methods in step for the same reason as the impact-analysis pair.
     */
    @Override
    protected void unregisterLineageTransitions() {
        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow"),
                Inclusion.Include);

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("currentSaved")
                        .label("platform_ProcessFlow")
                        .outgoing("exposed")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlowVersion")
                        .incoming("exposed")
                        .label("platform_ProcessFlow")
                        .outgoing("currentSaved")
                        .label("platform_ProcessFlowVersion"),
                Inclusion.Exclude, "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_ProcessFlowActivity")
                        .incoming("activityTypeDataflow")
                        .label("platform_Activity"),
                Inclusion.Include, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_Activity")
                        .incoming("dataflowActivity")
                        .label("platform_DataflowVersion"),
                Inclusion.Include, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_DataflowVersion")
                        .incoming("currentSaved")
                        .label("platform_Dataflow")
                        .outgoing("exposed")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");

        metadataPersisterProvider.unregisterTailLineageTransition(
                Transitions.label("platform_DataflowVersion")
                        .incoming("exposed")
                        .label("platform_Dataflow")
                        .outgoing("currentSaved")
                        .label("platform_DataflowVersion"),
                Inclusion.Exclude, "platform_ProcessFlow", "platform_Activity", "platform_ProcessFlowVersion");
    }
}
