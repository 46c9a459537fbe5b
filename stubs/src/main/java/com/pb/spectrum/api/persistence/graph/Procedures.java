// Part of the stand-in for the platform's graph store: the named procedures that statements from
// GraphStatementBuilder.call(name, parameters) run, by name. Each runs the Cypher (or, for the
// metadata query, the Java) that reads what the platform's procedure returns from the vertices
// and edges the stand-in stores: a dataflow is a platform_Dataflow vertex (also platform_Flow)
// with "version", "currentSaved", "exposed" and "checkedOut" edges; a dataflow version is a
// platform_DataflowVersion vertex (also platform_Version) with "stage" edges to its
// platform_DataflowStage vertices, "report" edges to its platform_DataflowReport vertices, and a
// stage has a "childDataflow" edge to the version it embeds. A process flow is a platform_ProcessFlow
// vertex (also platform_Flow) with the same four kinds of edges; a process flow version is a
// platform_ProcessFlowVersion vertex (also platform_Version) with "activity" edges to its
// platform_ProcessFlowActivity vertices, and an activity type (platform_Activity) has an
// "activityType" edge to each activity of a saved or exposed version that runs it.
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.PersistenceException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.neo4j.graphdb.Transaction;

final class Procedures {

    @FunctionalInterface
    interface Procedure {

        List<Map<String, Object>> run(Graph graph, Transaction tx, Map<String, Object> arguments);
    }

    /** The stored fields of a DataflowDescriptor (its id is the name) of the dataflow d, from its version v. */
    private static final String DATAFLOW_DESCRIPTOR = "{name: d.name, type: v.type, icon: v.icon,"
            + " createdBy: v.createdBy, createdDate: v.createdDate, lastModifiedBy: v.lastModifiedBy,"
            + " lastModifiedDate: v.lastModifiedDate, published: EXISTS { (d)-[:exposed]->() },"
            + " checkedOutUser: head([(d)-[:checkedOut]->(u) | u.name])} AS descriptor";

    /** Once for each dataflow d found through a version, described by its current saved version. */
    private static final String CONNECTED_DATAFLOWS = " WITH d, collect(found)[0] AS found"
            + " OPTIONAL MATCH (d)-[:currentSaved]->(saved:platform_DataflowVersion)"
            + " WITH d, coalesce(saved, found) AS v RETURN " + DATAFLOW_DESCRIPTOR + " ORDER BY d.name";

    /** The stored fields of a ProcessFlowDescriptor (its id is the name) of the process flow f, from its version v. */
    private static final String PROCESS_FLOW_DESCRIPTOR = "{name: f.name, createdBy: v.createdBy,"
            + " createdDate: v.createdDate, lastModifiedBy: v.lastModifiedBy, lastModifiedDate: v.lastModifiedDate,"
            + " published: EXISTS { (f)-[:exposed]->() }} AS descriptor";

    /**
     * The process flows f whose saved or exposed version runs the activity type named $name, each
     * once, with its current saved version v (the version found when it has none).
     */
    private static final String CONNECTED_PROCESS_FLOWS = "MATCH (:platform_Activity {name: $name})-[:activityType]->"
            + "(:platform_ProcessFlowActivity)<-[:activity*]-(found:platform_ProcessFlowVersion)"
            + "<-[:currentSaved|exposed]-(f:platform_ProcessFlow) WITH f, collect(found)[0] AS found"
            + " OPTIONAL MATCH (f)-[:currentSaved]->(saved:platform_ProcessFlowVersion)"
            + " WITH f, coalesce(saved, found) AS v";

    private static final Map<String, Procedure> PROCEDURES = Map.ofEntries(
            Map.entry("spectrum.dataflow.loadCurrentSavedDescriptor", cypher("MATCH (d:platform_Dataflow"
                    + " {name: $dataflowName})-[:currentSaved]->(v:platform_DataflowVersion) RETURN "
                    + DATAFLOW_DESCRIPTOR + " LIMIT 1")),
            Map.entry("spectrum.dataflow.listDescriptors", cypher("MATCH (d:platform_Dataflow)-[:currentSaved]->"
                    + "(v:platform_DataflowVersion) RETURN " + DATAFLOW_DESCRIPTOR + " ORDER BY d.name")),
            Map.entry("spectrum.dataflow.listConnectedDescriptorsByStage", cypher("MATCH (:platform_DataflowStage"
                    + " {stageName: $stageName})<-[:stage|childDataflow*]-(found:platform_DataflowVersion)"
                    + "<-[:currentSaved|exposed]-(d:platform_Dataflow)" + CONNECTED_DATAFLOWS)),
            Map.entry("spectrum.dataflow.listConnectedDescriptorsByReport", cypher("MATCH (:platform_DataflowReport"
                    + " {reportTemplateName: $reportTemplateName})<-[:report]-(:platform_DataflowVersion)"
                    + "<-[:stage|childDataflow*0..]-(found:platform_DataflowVersion)"
                    + "<-[:currentSaved|exposed]-(d:platform_Dataflow)" + CONNECTED_DATAFLOWS)),
            Map.entry("spectrum.dataflow.listExposed", cypher("MATCH (d:platform_Dataflow)-[:exposed]->"
                    + "(v:platform_DataflowVersion) RETURN v ORDER BY d.name")),
            Map.entry("spectrum.dataflow.listExposedDescriptors", cypher("MATCH (d:platform_Dataflow)-[:exposed]->"
                    + "(:platform_DataflowVersion) RETURN {entityId: d.name, exposed: true} AS descriptor ORDER BY d.name")),
            Map.entry("spectrum.version.loadVersions", cypher("MATCH (f:platform_Flow {name: $entityName,"
                    + " entityType: $entityType})-[:version]->(v:platform_Version)"
                    + " WHERE NOT EXISTS { (f)-[:currentSaved]->(v) } OPTIONAL MATCH (f)-[e:exposed]->(v)"
                    + " RETURN v {.*, entityId: f.name, entityType: f.entityType, exposed: e IS NOT NULL,"
                    + " exposedBy: e.exposedBy, exposedDate: e.exposedDate} AS version ORDER BY v.createdDate, v.id")),
            Map.entry("spectrum.processflow.loadCurrentSavedDescriptor", cypher("MATCH (f:platform_ProcessFlow"
                    + " {name: $processFlowName})-[:currentSaved]->(v:platform_ProcessFlowVersion) RETURN "
                    + PROCESS_FLOW_DESCRIPTOR + " LIMIT 1")),
            Map.entry("spectrum.processflow.listExposed", cypher("MATCH (f:platform_ProcessFlow)-[:exposed]->"
                    + "(v:platform_ProcessFlowVersion) RETURN v ORDER BY f.name")),
            Map.entry("spectrum.processflow.listExposedDescriptors", cypher("MATCH (f:platform_ProcessFlow)"
                    + "-[:exposed]->(:platform_ProcessFlowVersion) RETURN {entityId: f.name, exposed: true} AS descriptor"
                    + " ORDER BY f.name")),
            Map.entry("spectrum.processflow.listConnected", cypher(CONNECTED_PROCESS_FLOWS
                    + " RETURN v ORDER BY f.name")),
            Map.entry("spectrum.processflow.listConnectedDescriptors", cypher(CONNECTED_PROCESS_FLOWS
                    + " RETURN " + PROCESS_FLOW_DESCRIPTOR + " ORDER BY f.name")),
            Map.entry("spectrum.metadata.query", MetadataQuery::run));

    private Procedures() {
    }

    static List<Map<String, Object>> run(Graph graph, Transaction tx, String name, Map<String, Object> arguments) {
        Procedure procedure = PROCEDURES.get(name);
        if (procedure == null) {
            throw new PersistenceException("Unknown procedure " + name);
        }
        return procedure.run(graph, tx, arguments);
    }

    private static Procedure cypher(String text) {
        return (graph, tx, arguments) -> tx.execute(text, arguments).stream().collect(Collectors.toList());
    }
}
