/*
 * Rebuilds the edges that tie Stage vertices to the DataflowStage vertices inside the versions of
 * the dataflow whose name the entity carries. persist runs four statements in a fixed order on the
 * graph from the injected GraphProvider. The first two delete the existing stageType and
 * stageTypeDataflow edges for all versions. The last two merge those edges again for the exposed
 * and currentSaved versions only. Because the deletes come first, DataflowStage vertices in other
 * versions end up with no links, and remove does nothing.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.metadata;

import static com.pb.spectrum.api.persistence.graph.query.Criteria.match;
import static com.pb.spectrum.api.persistence.graph.query.Operands.field;
import static com.pb.spectrum.api.persistence.graph.query.Property.eq;
import static com.pb.spectrum.api.persistence.graph.query.Results.alias;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.platform.server.config.core.dataflow.persistence.DataflowInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EntityMetadataPersister(entityClass = DataflowInfo.class)
public class DataflowVersionMetadataPersister implements MetadataPersister<DataflowInfo> {
    private static final Logger logger = LoggerFactory.getLogger(DataflowVersionMetadataPersister.class);

    /**
     * Must be set through setGraphProvider before persist runs.
     */
    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    public void persist(DataflowInfo entity) {
        logger.debug("Persisting dataflow version: {}", entity);
        GraphStatementBuilder builder = graphProvider.getGraphStatementBuilder();
        Graph graph = graphProvider.getGraph();

        // Drop the existing stage links of every version before relinking them
        GraphStatement deleteStageTypeStatement = builder
                .match(
                        match("n0", "platform_Dataflow")
                                .vertexProperties(eq("name", entity.getName()))
                                .relatesTo(Direction.OUTGOING, "n1", "version")
                                .vertex("n2", "platform_DataflowVersion")
                                .relatesTo(Direction.OUTGOING, "n3",
                                        Length.any(), "stage", "childDataflow")
                                .vertex("n4", "platform_DataflowStage")
                                .relatesTo(Direction.INCOMING, "n5", "stageType")
                                .vertex("n6", "platform_Stage")
                )
                .with(alias("n5"))
                .delete(false, alias("n5"));
        // The match walks from the dataflow through every version edge, not only exposed or
        // currentSaved. It follows stage and childDataflow edges to any depth, so stages nested in
        // child dataflows are cleared too.
        graph.execute(deleteStageTypeStatement);

        // This is the same walk for the stageTypeDataflow edges, which the fourth statement
        // recreates. Skipping it would leave edges to stages of versions that are no longer
        // exposed or saved, since a merge never removes anything.
        deleteStageTypeStatement = builder
                .match(
                        match("n0", "platform_Dataflow")
                                .vertexProperties(eq("name", entity.getName()))
                                .relatesTo(Direction.OUTGOING, "n1", "version")
                                .vertex("n2", "platform_DataflowVersion")
                                .relatesTo(Direction.OUTGOING, "n3",
                                        Length.any(), "stage", "childDataflow")
                                .vertex("n4", "platform_DataflowStage")
                                .relatesTo(Direction.INCOMING, "n5", "stageTypeDataflow")
                                .vertex("n6", "platform_Stage")
                )
                .with(alias("n5"))
                .delete(false, alias("n5"));
        graph.execute(deleteStageTypeStatement);

        // Link stages to the dataflow stages of the exposed and saved versions by name
        GraphStatement statement = builder
                .match(
                        match("n0", "platform_Stage")
                )
                .match(
                        match("n1", "platform_Dataflow")
                                .vertexProperties(eq("name", entity.getName()))
                                .relatesTo(Direction.OUTGOING, "n2", "exposed", "currentSaved")
                                .vertex("n3", "platform_DataflowVersion")
                                .relatesTo(Direction.OUTGOING, "n4", Length.any(), "stage", "childDataflow")
                                .vertex("n5", "platform_DataflowStage")
                )
                .where(Operators.eq(field("n0", "name"), field("n5", "stageName")))
                .with(alias("n0"), alias("n5"))
                .merge("n0", "stageType", "n5");
        // n0 has no property filter, so every Stage is paired with every DataflowStage reached,
        // and the where clause keeps only pairs with equal names. For example, a Stage named A
        // gets a stageType edge to each DataflowStage whose stageName is A. If both the exposed
        // and the saved version hold such a stage, that makes two edges.
        graph.execute(statement);

        // Uses the same name pairing, narrowed to stages that have an outgoing stageDataflow edge
        // to some DataflowVersion. These stages also get the stageTypeDataflow edge that the
        // lineage transitions follow backwards.
        statement = builder
                .match(
                        match("n0", "platform_Stage")
                                .relatesTo(Direction.OUTGOING, "n6", "stageDataflow")
                                .vertex("n7", "platform_DataflowVersion")
                )
                .match(
                        match("n1", "platform_Dataflow")
                                .vertexProperties(eq("name", entity.getName()))
                                .relatesTo(Direction.OUTGOING, "n2", "exposed", "currentSaved")
                                .vertex("n3", "platform_DataflowVersion")
                                .relatesTo(Direction.OUTGOING, "n4", Length.any(), "stage", "childDataflow")
                                .vertex("n5", "platform_DataflowStage")
                )
                .where(Operators.eq(field("n0", "name"), field("n5", "stageName")))
                .with(alias("n0"), alias("n5"))
                .merge("n0", "stageTypeDataflow", "n5");

        graph.execute(statement);
    }

    @Override
    public void remove(DataflowInfo entity) {

    }
}
