/*
 * Links each ServiceConfiguration to the product resource instances its default option values
 * name, using "serviceDefault" edges in the metadata graph. persist first removes all of the
 * service's edges. It then reads the stage metadata registered under the service's name and walks
 * the options flagged as database resources. For each one whose default value is non-empty and
 * resolves to a stored resource, it adds an edge from that resource to the service. initialize
 * registers these edges for impact analysis (resource to service) and lineage (service back to
 * resource).
 */
package com.pb.spectrum.platform.server.config.core.service.persistence;

import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.Transitions;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.core.metadata.graph.MetadataGraphManager;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceConfigurationStore;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceInstance;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;

@EntityMetadataPersister(entityClass = ServiceConfiguration.class)
public class ServiceToResourcePersister implements MetadataPersister<ServiceConfiguration> {
    private static final String SERVICE_DEFAULT_LABEL = "serviceDefault";

    private StageConfigurationManager stageConfigurationManager;
    private RelationshipManager relationshipManager;
    private ProductResourceConfigurationStore productResourceConfigurationStore;
    private MetadataGraphManager metadataGraphManager;


    public void setStageConfigurationManager(StageConfigurationManager stageConfigurationManager) {
        this.stageConfigurationManager = stageConfigurationManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setProductResourceConfigurationStore(ProductResourceConfigurationStore productResourceConfigurationStore) {
        this.productResourceConfigurationStore = productResourceConfigurationStore;
    }

    public void setMetadataGraphManager(MetadataGraphManager metadataGraphManager) {
        this.metadataGraphManager = metadataGraphManager;
    }

    /**
     * Impact analysis follows the edge outward from the resource, while lineage starts at the
     * service and follows the same edge as incoming, so both traversals cover the one edge type.
     */
    public void initialize() {
        metadataGraphManager.registerTailImpactAnalysisTransition(
                Transitions.label("platform_ProductResourceInstance").outgoing(SERVICE_DEFAULT_LABEL).
                        label("platform_ServiceConfiguration"), Inclusion.Include);

        metadataGraphManager.registerHeadImpactAnalysisTransition(
                Transitions.label("platform_ProductResourceInstance").outgoing(SERVICE_DEFAULT_LABEL).
                        label("platform_ServiceConfiguration"), Inclusion.Include);

        metadataGraphManager.registerHeadLineageTransition(
                Transitions.label("platform_ServiceConfiguration").incoming(SERVICE_DEFAULT_LABEL).
                        label("platform_ProductResourceInstance"), Inclusion.Include);

        metadataGraphManager.registerTailLineageTransition(
                Transitions.label("platform_ServiceConfiguration").incoming(SERVICE_DEFAULT_LABEL).
                        label("platform_ProductResourceInstance"), Inclusion.Include);
    }

    @Override
    public void persist(ServiceConfiguration service) {
        // Like the remote-server persister, existing "serviceDefault" edges are removed here
        // before new ones are added.
        try {
            unrelateServiceAndResource(service);
            // The stage is found by the service's name. If no stage matches, the service keeps no
            // resource edges after the unrelate above.
            StageMetadata stageMetadata = stageConfigurationManager.getStage(service.getName());
            if (stageMetadata != null) {
                for (Option o : stageMetadata.getStageInterface().getOptions()) {
                    // Only options marked as database resources can name a resource, so any other
                    // option default is ignored even when it is set.
                    if (o.isDbResource()) {
                        // Defaults are keyed by option name and cast to String. A null or empty
                        // value means no resource was chosen, so no edge is made.
                        String value = (String) service.getOptionDefaults().get(o.getName());
                        if (value != null && !value.isEmpty()) {
                            // Lookup is by the option's product and module plus the default value.
                            // For example, option "Db" with default "MyDb" resolves to
                            // store.get(product, module, "MyDb").
                            ProductResourceInstance resource = getResource(o, value);
                            if (resource != null) {
                                // The edge carries the option name as a property, so a resource
                                // used by two options of one service yields two edges that can be
                                // told apart.
                                relationshipManager.relate(resource, SERVICE_DEFAULT_LABEL, service, RelationshipProperty.eq(
                                        "optionName", o.getName()));
                            }
                        }
                    }
                }
            }
        } catch (ProductResourceConfigurationException ex) {

            // persist cannot declare the checked store exception, so it is rethrown unchecked; an
            // edge already added for an earlier option is not removed here.
            throw new RuntimeException(ex);
        }

    }

    @Override
    public void remove(ServiceConfiguration service) {
        try {
            unrelateServiceAndResource(service);
        } catch (ProductResourceConfigurationException ex) {

            throw new RuntimeException(ex);
        }
    }

    private void unrelateServiceAndResource(ServiceConfiguration service) throws ProductResourceConfigurationException {
        if (service != null) {
            relationshipManager.unrelate(service, SERVICE_DEFAULT_LABEL, Direction.BOTH);
        }
    }

    /**
     * Returns whatever the store yields; a null result makes persist skip that option.
     */
    private ProductResourceInstance getResource(Option option, String value) throws ProductResourceConfigurationException {
        return productResourceConfigurationStore.get(option.getProduct(), option.getModule(), value);
    }


}
