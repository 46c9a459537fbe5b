/*
 * Links a dataflow stage node to the service defaults it inherits, using "defaultStageOptions"
 * edges, and keeps that link current whenever the stage is saved. The stage node is addressed by
 * its "platform_DataflowStage" label and "id" property rather than as an entity object. persist
 * always removes the stage's existing edges of this label. It relinks the stage to the service of
 * the same name only when none of the stage's own option values is non-empty. remove only unlinks.
 * initialize registers the edge for impact analysis from the service and lineage from the stage.
 */
package com.pb.spectrum.platform.server.config.core.service.persistence;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.metadata.stage.DataflowStageInfo;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;
import com.pb.spectrum.platform.server.config.core.service.ServiceConfigurationManager;

import java.util.Iterator;

@EntityMetadataPersister(entityClass = DataflowStageInfo.class)
public class ServiceToStagePersister implements MetadataPersister<DataflowStageInfo> {
    private static final String STAGE_TO_SERVICE_DEFAULTS_LABEL = "defaultStageOptions";
    /**
     * Property matched against info.getId() to find the stage node in relate and unrelate.
     */
    private static final String STAGE_ID_FIELD = "id";

    private RelationshipManager relationshipManager;
    private ServiceConfigurationManager serviceConfigurationManager;
    private MetadataGraphManager metadataGraphManager;

    public void setRelationshipManager(RelationshipManager manager) {
        relationshipManager = manager;
    }

    public void setServiceConfigurationManager(ServiceConfigurationManager manager) {
        serviceConfigurationManager = manager;
    }

    public void setMetadataGraphManager(MetadataGraphManager metadataGraphManager) {
        this.metadataGraphManager = metadataGraphManager;
    }

    public void initialize() {
        metadataGraphManager.registerHeadImpactAnalysisTransition(
                Transitions.label("platform_ServiceConfiguration")
                        .outgoing(STAGE_TO_SERVICE_DEFAULTS_LABEL)
                        .label("platform_DataflowStage"), Inclusion.Include);

        metadataGraphManager.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ServiceConfiguration")
                        .outgoing(STAGE_TO_SERVICE_DEFAULTS_LABEL)
                        .label("platform_DataflowStage"), Inclusion.Include);


        metadataGraphManager.registerHeadLineageTransition(
                Transitions.label("platform_DataflowStage").incoming(STAGE_TO_SERVICE_DEFAULTS_LABEL).
                        label("platform_ServiceConfiguration"), Inclusion.Include);

        metadataGraphManager.registerTailLineageTransition(
                Transitions.label("platform_DataflowStage").incoming(STAGE_TO_SERVICE_DEFAULTS_LABEL).
                        label("platform_ServiceConfiguration"), Inclusion.Include);
   }

    @Override
    public void persist(DataflowStageInfo info) {
        // Unlinking first means a stage that now sets its own options drops the earlier link to
        // the defaults.
        unlinkFromStage(info);
        if (!hasOptionsSpecified(info)) {
            linkToServiceDefaults(info);
        }
    }

    @Override
    public void remove(DataflowStageInfo info) {
        unlinkFromStage(info);
    }


    private void linkToServiceDefaults(DataflowStageInfo info) {
        // The service is looked up by the stage's name; if none exists, the stage stays unlinked.
        ServiceConfiguration serviceDefaults = serviceConfigurationManager.getService(info.getName());
        if (serviceDefaults != null) {
            // The edge runs from the service to the stage node found by label and id, matching the
            // outgoing direction registered for impact analysis.
            relationshipManager.relate(serviceDefaults, STAGE_TO_SERVICE_DEFAULTS_LABEL, "platform_DataflowStage", STAGE_ID_FIELD, info.getId());
        }
    }

    private void unlinkFromStage(DataflowStageInfo info) {
        relationshipManager.unrelate("platform_DataflowStage", STAGE_ID_FIELD, info.getId(), STAGE_TO_SERVICE_DEFAULTS_LABEL);
    }

    /**
     * Returns true on the first option whose value is a non-empty String. For example, {a="",
     * b="x"} gives true, {a=null, b=""} gives false, and a null or empty map gives false without
     * iterating.
     */
    private boolean hasOptionsSpecified(DataflowStageInfo dataflowStageInfo) {
        boolean optionsSpecified = false;
        if (dataflowStageInfo.getOptions() != null && (!dataflowStageInfo.getOptions().isEmpty())) {
            Iterator keys = dataflowStageInfo.getOptions().keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Values are cast to String, so this scan assumes string-valued options.
                String optionValue = (String) dataflowStageInfo.getOptions().get(key);

                if (optionValue != null && (!optionValue.isEmpty())) {
                    optionsSpecified = true;
                    break;
                }
            }
        }
        return optionsSpecified;
    }
}
