/*
 * Keeps the activityType and activityTypeDataflow edges in the metadata graph in line with a saved
 * process flow. persist runs three graph statements in a fixed order on the injected
 * GraphProvider. First it deletes the old edges around the flow found by name. Next it adds an
 * activityType edge from each Activity to each ProcessFlowActivity whose activityName matches.
 * Last it adds activityTypeDataflow edges for job activities only. The delete runs first so the
 * two merges start from a graph without the flow's earlier activity edges.
 */
package com.pb.spectrum.platform.server.config.core.processflow.metadata;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metadata persister for Process Flows to enable tracking dependencies between
 * activities (especially Job Activities) run from other Process Flows.
 */
@EntityMetadataPersister(entityClass = ProcessFlowInfo.class)
public class ProcessFlowVersionMetadataPersister implements MetadataPersister<ProcessFlowInfo> {
    /**
     * Compared with each ProcessFlowActivity's type property in the third statement of persist;
     * only activities of this type get an activityTypeDataflow edge.
     */
    private static final String JOB_TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";

    private static final Logger logger = LoggerFactory.getLogger(ProcessFlowVersionMetadataPersister.class);

    /**
     * Set through setGraphProvider and never checked. persist dereferences it at once, so it must
     * be set before the first persist call.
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
    public void persist(ProcessFlowInfo processFlow) {
        logger.debug("Persisting process flow version: {}", processFlow);

        // The same builder and graph serve all three statements, which run one after another as
        // separate execute calls.
        GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
        Graph graph = graphProvider.getGraph();
        GraphStatement graphStatement;

        /**
         * Clean up previous activity type relationships made on the Process
         * Flow name.
         */
        graphStatement =
                graphStatementBuilder.match(
                        Criteria.match("n0", "platform_ProcessFlow")
                                .vertexProperties(Property.eq("name", processFlow.getName()))
                                .relatesTo(Direction.OUTGOING, "n1", "version")
                                .vertex("n2", "platform_ProcessFlowVersion")
                                .relatesTo(Direction.OUTGOING, "n3", Length.any(), "activity")
                                .vertex("n4", "platform_ProcessFlowActivity")
                                .relatesTo(Direction.BOTH, "n5", "activityType", "activityTypeDataflow")
                                .vertex("n6", "platform_Activity"))
                        .with(Results.alias("n5")).delete(false, Results.alias("n5"));
        // The match walks from the named flow over version edges and activity paths of any length.
        // It deletes only the relationships in alias n5, of type activityType or
        // activityTypeDataflow, in either direction between a ProcessFlowActivity and an Activity;
        // no vertex is removed. This reaches further than the merges below, which follow only
        // exposed or currentSaved and a single activity hop.
        graph.execute(graphStatement);

        /**
         * Connect the activities of the process flow version to the activities
         * they reference by name (i.e. Activity type relationships).
         */
        graphStatement =
                graphStatementBuilder
                        .match(Criteria.match("n0", "platform_Activity"))
                        .match(Criteria.match("n1", "platform_ProcessFlow")
                                .vertexProperties(Property.eq("name", processFlow.getName()))
                                .relatesTo(Direction.OUTGOING, "n2", "exposed", "currentSaved")
                                .vertex("n3", "platform_ProcessFlowVersion").relatesTo(Direction.OUTGOING, "n4", "activity")
                                .vertex("n5", "platform_ProcessFlowActivity"))
                        .where(Operators.eq(Operands.field("n0", "name"), Operands.field("n5", "activityName"))).with(Results.alias("n0"), Results.alias("n5"))
                        .merge("n0", "activityType", "n5");
        // n0 is any Activity and n5 each activity of the flow's exposed or currentSaved version.
        // The where clause pairs them when n0.name equals n5.activityName. A name that matches no
        // Activity gets no edge, and a name that matches several Activities gets one edge for
        // each.
        graph.execute(graphStatement);

        /**
         * Connect the process flow version to all job activities referenced by
         * name within the process flow version (i.e. Activity type Dataflow
         * relationships).
         */
        graphStatement =
                graphStatementBuilder
                        .match(Criteria.match("n0", "platform_Activity"))
                        .match(Criteria.match("n1", "platform_ProcessFlow")
                                .vertexProperties(Property.eq("name", processFlow.getName()))
                                .relatesTo(Direction.OUTGOING, "n2", "exposed", "currentSaved")
                                .vertex("n3", "platform_ProcessFlowVersion")
                                .relatesTo(Direction.OUTGOING, "n4", "activity")
                                .vertex("n5", "platform_ProcessFlowActivity"))
                        .where(Operators.and(Operators.eq(Operands.field("n5", "type"), Operands.value(JOB_TYPE)), Operators.eq(Operands.field("n0", "name"), Operands.field("n5", "activityName"))))
                        .with(Results.alias("n0"), Results.alias("n5"))
                        .merge("n0", "activityTypeDataflow", "n5");
        // Same match as the previous statement, narrowed by the JOB_TYPE check. A job activity
        // therefore ends up with both an activityType and an activityTypeDataflow edge to each
        // Activity of its name.
        graph.execute(graphStatement);
    }

    @Override
    public void remove(ProcessFlowInfo entity) {
    }
}
