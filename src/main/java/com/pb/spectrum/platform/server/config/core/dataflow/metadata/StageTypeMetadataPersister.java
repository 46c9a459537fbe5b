/*
 * Links one Stage vertex to a DataflowStage vertex with a stageType edge when a StageTypeInfo is
 * persisted. On remove, it deletes that Stage's stageType edges. Each method builds one statement
 * with the injected GraphProvider's builder and runs it on that provider's graph.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.metadata;

import static com.pb.spectrum.api.persistence.graph.query.Criteria.match;
import static com.pb.spectrum.api.persistence.graph.query.Property.eq;
import static com.pb.spectrum.api.persistence.graph.query.Results.alias;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.StageTypeInfo;

@EntityMetadataPersister(entityClass = StageTypeInfo.class)
public class StageTypeMetadataPersister implements MetadataPersister<StageTypeInfo> {
    /**
     * Null until setGraphProvider runs; persist and remove both dereference it.
     */
    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * The same entity id is matched against the Stage's id property and against the
     * DataflowStage's name property. This differs from DataflowVersionMetadataPersister, which
     * pairs on the DataflowStage's stageName. The edge is written only when both vertices are
     * matched.
     */
    @Override
    public void persist(StageTypeInfo entity) {
        GraphStatement statement = graphProvider.getGraphStatementBuilder()
                .match(
                        match("n0", "platform_Stage")
                                .vertexProperties(eq("id", entity.getId()))
                )
                .match(
                        match("n1", "platform_DataflowStage")
                                .vertexProperties(eq("name", entity.getId()))
                )
                .with(alias("n0"), alias("n1"))
                .merge("n0", "stageType", "n1");

        graphProvider.getGraph().execute(statement);
    }

    /**
     * Deletes every outgoing stageType edge of the Stage with this id, whatever DataflowStage it
     * points to, including edges that DataflowVersionMetadataPersister created. The vertices
     * themselves stay.
     */
    @Override
    public void remove(StageTypeInfo entity) {
        GraphStatement statement = graphProvider.getGraphStatementBuilder()
                .match(
                        match("n0", "platform_Stage")
                                .vertexProperties(eq("id", entity.getId()))
                                .relatesTo(Direction.OUTGOING, "n1", "stageType")
                                .vertex("n2", "platform_DataflowStage")
                )
                .with(alias("n1"))
                .delete(false, alias("n1"));

        graphProvider.getGraph().execute(statement);
    }
}
