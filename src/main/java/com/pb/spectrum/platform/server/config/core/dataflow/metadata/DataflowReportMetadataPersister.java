/*
 * Keeps a reportType edge in the metadata graph from a ReportTemplate vertex to the DataflowReport
 * vertex of a DataflowReportInfo. persist adds the edge and remove deletes it. Each method builds
 * one statement from the injected GraphProvider's builder and runs it on that provider's graph, so
 * setGraphProvider must be called before either.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.metadata;

import static com.pb.spectrum.api.persistence.graph.query.Criteria.match;
import static com.pb.spectrum.api.persistence.graph.query.Property.eq;
import static com.pb.spectrum.api.persistence.graph.query.Results.alias;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;

@EntityMetadataPersister(entityClass = DataflowReportInfo.class)
public class DataflowReportMetadataPersister implements MetadataPersister<DataflowReportInfo> {
    /**
     * Null until setGraphProvider runs; both persist and remove dereference it.
     */
    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    /**
     * Finds the template whose id equals the entity's report template name and the report whose id
     * equals the entity id. It carries both aliases forward and merges the edge between them. The
     * edge therefore needs both vertices to be matched.
     */
    @Override
    public void persist(DataflowReportInfo entity) {
        GraphStatementBuilder builder = graphProvider.getGraphStatementBuilder();

        GraphStatement statement = builder
                .match(
                        match("n0", "platform_ReportTemplate")
                                .vertexProperties(eq("id", entity.getReportTemplateName()))
                )
                .match(
                        match("n1", "platform_DataflowReport")
                                .vertexProperties(eq("id", entity.getId()))
                )
                .with(alias("n0"), alias("n1"))
                .merge("n0", "reportType", "n1");

        graphProvider.getGraph().execute(statement);
    }

    /**
     * Matches only a reportType edge that comes into this report from a ReportTemplate, and
     * deletes just that edge alias. Both vertices stay in the graph.
     */
    @Override
    public void remove(DataflowReportInfo entity) {
        GraphStatementBuilder builder = graphProvider.getGraphStatementBuilder();

        GraphStatement statement = builder
                .match(
                        match("n0", "platform_DataflowReport")
                                .vertexProperties(eq("id", entity.getId()))
                                .relatesTo(Direction.INCOMING, "n1", "reportType")
                                .vertex("n2", "platform_ReportTemplate")
                )
                .with(alias("n1"))
                .delete(false, alias("n1"));

        graphProvider.getGraph().execute(statement);
    }
}
