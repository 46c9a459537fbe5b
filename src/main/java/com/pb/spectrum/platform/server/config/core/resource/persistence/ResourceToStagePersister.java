/*
 * Keeps the graph's "dbResourceOption" edges between resource instances and a dataflow stage in
 * step with the stage's option values. persist first drops every such edge on the stage. It then
 * takes each option that the stage interface flags as a database resource and that has a non-empty
 * value, looks up a resource instance in the configuration store by the option's product, its
 * module and the option value, and relates that instance to the stage. remove only drops the
 * edges. initialize registers the impact and lineage transitions that let graph walks cross these
 * edges.
 */
package com.pb.spectrum.platform.server.config.core.resource.persistence;

import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.metadata.stage.DataflowStageInfo;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceConfigurationStore;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceInstance;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Metadata persister that links dataflow stages to the database resources referenced by their options.
 */
@EntityMetadataPersister(entityClass = DataflowStageInfo.class)
public class ResourceToStagePersister implements MetadataPersister<DataflowStageInfo> {

    /**
     * Must stay equal to the literal "dbResourceOption" used in initialize, or the registered
     * transitions would not match the edges created here.
     */
    private final static String STAGE_TO_DB_RESOURCE_LABEL = "dbResourceOption";

    /**
     * The property on the platform_DataflowStage node that is matched against the stage id when
     * relating or unrelating.
     */
    private static final String STAGE_ID_FIELD = "id";

    private ProductResourceConfigurationStore productResourceConfigurationStore;

    private RelationshipManager relationshipManager;

    private MetadataGraphManager metadataGraphManager;

    /**
     * Set product resource configuration store.
     *
     * @param productResourceConfigurationStore
     *         product resource configuration store.
     */
    public void setProductResourceConfigurationStore(
            ProductResourceConfigurationStore productResourceConfigurationStore) {
        this.productResourceConfigurationStore = productResourceConfigurationStore;
    }

    /**
     * Set relationship manager.
     *
     * @param relationshipManager
     *         relationshipManager
     */
    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    /**
     * Set metadata graph manager.
     *
     * @param metadataGraphManager
     *         metadata graph manager
     */
    public void setMetadataGraphManager(MetadataGraphManager metadataGraphManager) {
        this.metadataGraphManager = metadataGraphManager;
    }

    /**
     * Edges run from the resource instance to the stage, so impact walks follow them outgoing from
     * the instance and lineage walks follow them incoming at the stage.
     */
    public void initialize() throws Exception {

        // transitions between resource instances and dataflow stages
        metadataGraphManager.registerHeadImpactAnalysisTransition(
                Transitions.label("platform_ProductResourceInstance").outgoing("dbResourceOption").label("platform_DataflowStage"),
                Inclusion.Include
        );

        metadataGraphManager.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProductResourceInstance").outgoing("dbResourceOption").label("platform_DataflowStage"),
                Inclusion.Include
        );

        metadataGraphManager.registerHeadLineageTransition(
                Transitions.label("platform_DataflowStage").incoming("dbResourceOption").label("platform_ProductResourceInstance"),
                Inclusion.Include
        );

        metadataGraphManager.registerTailLineageTransition(
                Transitions.label("platform_DataflowStage").incoming("dbResourceOption").label("platform_ProductResourceInstance"),
                Inclusion.Include
        );
    }

    @Override
    public void persist(DataflowStageInfo info) {
        // Unlinking first means that options which were cleared, changed to another resource, or
        // no longer flagged leave no stale edge; every link that should remain is recreated below.
        unlinkFromStage(info);
        // If no option has a non-empty value, no link can be made, so the stage interface is not
        // scanned at all.
        if (hasOptionsSpecified(info)) {
            getDbResourceOptions(info.getStageInterface()).forEach(o -> {
                try {
                    // Values come from the stage's own option map, keyed by the option name
                    // declared on the interface; an option with a null or empty value is skipped.
                    String optionValue = info.getOptions().get(o.getName());
                    if (optionValue != null && !optionValue.isEmpty()) {
                        linkToDbResource(info, o, optionValue);
                    }
                } catch (ProductResourceConfigurationException e) {
                    // The forEach lambda cannot throw the checked store exception, so it is
                    // rethrown unchecked; edges linked before the failure remain, and the rest are
                    // not made.
                    throw new RuntimeException(e);
                }
            });
        }
    }

    @Override
    public void remove(DataflowStageInfo info) {
        unlinkFromStage(info);
    }

    private List<Option> getDbResourceOptions(StageInterface stageInterface) {
        // A stage with no interface yields no resource options instead of a null dereference.
        if (stageInterface == null) {
            return Collections.emptyList();
        }
        return stageInterface.getOptions().stream()
                .filter(Option::isDbResource)
                .collect(Collectors.toList());
    }

    private void linkToDbResource(DataflowStageInfo info, Option o, String optionValue) throws
            ProductResourceConfigurationException {
        ProductResourceInstance resource = productResourceConfigurationStore.get(o.getProduct(), o.getModule(),
                optionValue);

        // A value that matches no stored resource creates no edge and raises no error.
        if (resource != null) {
            // The "option" relationship property records on the edge which option produced it.
            relationshipManager.relate(resource, STAGE_TO_DB_RESOURCE_LABEL, "platform_DataflowStage",
                    STAGE_ID_FIELD, info.getId(), RelationshipProperty.eq("option", o.getName()));
        }
    }

    private void unlinkFromStage(DataflowStageInfo info) {
        // Removes every edge of this type on the stage, whichever option created it.
        relationshipManager.unrelate("platform_DataflowStage", STAGE_ID_FIELD, info.getId(),
                STAGE_TO_DB_RESOURCE_LABEL);
    }

    /**
     * For example, with options {a="", b="x"}, a is skipped because it is empty, b sets the flag
     * and the loop stops; a null or empty map returns false.
     */
    private boolean hasOptionsSpecified(DataflowStageInfo dataflowStageInfo) {
        boolean optionsSpecified = false;
        if (dataflowStageInfo.getOptions() != null && !dataflowStageInfo.getOptions().isEmpty()) {
            for (String key : dataflowStageInfo.getOptions().keySet()) {
                String value = dataflowStageInfo.getOptions().get(key);
                if (value != null && !value.isEmpty()) {
                    optionsSpecified = true;
                    break;
                }
            }
        }
        return optionsSpecified;
    }
}
