/*
 * Registers, on the metadata graph manager, the paths that impact analysis and lineage walks may
 * take through the product, module and instance nodes of the resource configuration graph. Include
 * rules let a walk go from a product along its outgoing "module" edges to modules, and from a
 * module along its outgoing "resource" edges to instances, in both head and tail registration for
 * each kind. The tail registrations also add Exclude rules for paths that climb to a parent and
 * then descend again into a sibling. setMetadataGraphManager has to run before initialize, because
 * initialize uses the field without a null check.
 */
package com.pb.spectrum.platform.server.config.core.resource.impl;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;

public class ProductResourceMetadataTransitionsManager {

    /**
     * This is the edge type the instance entity declares as its incoming "resource" relationship,
     * so it links a module to its instances.
     */
    private static final String RESOURCE_TRANSITION = "resource";

    private static final String MODULE_TRANSITION = "module";

    /**
     * Each of the three labels used in the rules below is "platform_" followed by an entity name.
     */
    private static final String PRODUCT_LABEL = "platform_ProductResourceProduct";

    private static final String INSTANCE_LABEL = "platform_ProductResourceInstance";

    private static final String MODULE_LABEL = "platform_ProductResourceModule";

    /**
     * Stays null until setMetadataGraphManager is called, and initialize dereferences it directly.
     */
    private MetadataGraphManager metadataGraphManager;

    /**
     * Sets metadata graph manager
     *
     * @param metadataGraphManager
     *         metadata graph manager
     */
    public void setMetadataGraphManager(MetadataGraphManager metadataGraphManager) {
        this.metadataGraphManager = metadataGraphManager;
    }

    /**
     * Initialize metadata transitions
     */
    public void initialize() {
        // The product-to-module path is registered four times, once for each pairing of head or
        // tail with impact or lineage; the module-to-instance path below is registered the same
        // four ways.
        metadataGraphManager
                .registerHeadImpactAnalysisTransition(Transitions.label(PRODUCT_LABEL).outgoing(MODULE_TRANSITION)
                        .label(MODULE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerTailImpactAnalysisTransition(Transitions.label(PRODUCT_LABEL).outgoing(MODULE_TRANSITION)
                        .label(MODULE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerHeadImpactAnalysisTransition(Transitions.label(MODULE_LABEL).outgoing(RESOURCE_TRANSITION)
                        .label(INSTANCE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerTailImpactAnalysisTransition(Transitions.label(MODULE_LABEL).outgoing(RESOURCE_TRANSITION)
                        .label(INSTANCE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerHeadLineageTransition(Transitions.label(PRODUCT_LABEL).outgoing(MODULE_TRANSITION)
                        .label(MODULE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerTailLineageTransition(Transitions.label(PRODUCT_LABEL).outgoing(MODULE_TRANSITION)
                        .label(MODULE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerHeadLineageTransition(Transitions.label(MODULE_LABEL).outgoing(RESOURCE_TRANSITION)
                        .label(INSTANCE_LABEL), Inclusion.Include);

        metadataGraphManager
                .registerTailLineageTransition(Transitions.label(MODULE_LABEL).outgoing(RESOURCE_TRANSITION)
                        .label(INSTANCE_LABEL), Inclusion.Include);

        // Marks as excluded, for tail walks, the path that starts at an instance, goes up through
        // its module to the product and comes back down into modules, which would otherwise reach
        // sibling modules of the same product.
        metadataGraphManager
                .registerTailImpactAnalysisTransition(
                        Transitions.label(INSTANCE_LABEL).incoming(RESOURCE_TRANSITION).label(MODULE_LABEL)
                                .incoming(MODULE_TRANSITION).label(PRODUCT_LABEL).outgoing(MODULE_TRANSITION)
                                .label(MODULE_LABEL), Inclusion.Exclude);

        metadataGraphManager
                .registerTailLineageTransition(
                        Transitions.label(INSTANCE_LABEL).incoming(RESOURCE_TRANSITION).label(MODULE_LABEL)
                                .incoming(MODULE_TRANSITION).label(PRODUCT_LABEL).outgoing(MODULE_TRANSITION)
                                .label(MODULE_LABEL), Inclusion.Exclude);

        // Excludes the path from an instance up to its module and back down to instances, that is,
        // the sibling instances under the same module.
        metadataGraphManager
                .registerTailImpactAnalysisTransition(
                        Transitions.label(INSTANCE_LABEL).incoming(RESOURCE_TRANSITION).label(MODULE_LABEL)
                                .outgoing(RESOURCE_TRANSITION).label(INSTANCE_LABEL), Inclusion.Exclude);

        metadataGraphManager
                .registerTailLineageTransition(
                        Transitions.label(INSTANCE_LABEL).incoming(RESOURCE_TRANSITION).label(MODULE_LABEL)
                                .outgoing(RESOURCE_TRANSITION).label(INSTANCE_LABEL), Inclusion.Exclude);

        // Applies the same exclusion one level up: from a module to its product and back down to
        // other modules.
        metadataGraphManager
                .registerTailImpactAnalysisTransition(
                        Transitions.label(MODULE_LABEL).incoming(MODULE_TRANSITION).label(PRODUCT_LABEL)
                                .outgoing(MODULE_TRANSITION).label(MODULE_LABEL), Inclusion.Exclude);

        metadataGraphManager
                .registerTailLineageTransition(
                        Transitions.label(MODULE_LABEL).incoming(MODULE_TRANSITION).label(PRODUCT_LABEL)
                                .outgoing(MODULE_TRANSITION).label(MODULE_LABEL), Inclusion.Exclude);
    }

}
