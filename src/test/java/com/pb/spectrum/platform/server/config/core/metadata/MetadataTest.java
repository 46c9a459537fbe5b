/*
 * Covers the metadata layer on the shared test server. It tests registering entity types, paged
 * listing of a type's entities, lineage and impact-analysis traversals with the transition rules
 * that steer them, and notes on entities with their cleanup. Dataflows are imported from
 * DataflowConfigurationManagerImplTest's sample after asSystem logs in, and the @After method
 * clears that login so no test inherits it. Rule and task changes made during a test are undone in
 * finally blocks.
 */
package com.pb.spectrum.platform.server.config.core.metadata;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityParameter;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNote;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityTypeDefinition;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManagerImplTest;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.platform.server.config.api.resource.ProductModuleRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceConfigurationStore;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.config.core.task.TaskConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.entity.impl.EntityTypeConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.metadata.graph.LIAResult;
import com.pb.spectrum.platform.server.config.core.metadata.graph.UnknownEntityTypeException;
import com.pb.spectrum.platform.server.config.core.metadata.graph.impl.MetadataGraphManagerImpl;
import com.pb.spectrum.platform.server.config.core.metadata.note.impl.EntityNoteManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

/** Entity types, traversal rules and notes on entities. */
public class MetadataTest {

    @After
    public void logout() {
        // Drops whatever login asSystem set on this thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void entityTypesAndTheirEntities() throws Exception {
        EntityTypeConfigurationManagerImpl types = bean(EntityTypeConfigurationManagerImpl.class);
        assertNotNull(types.getEntityType("dataflow"));
        EntityType custom = new EntityType();
        custom.setName("mailbox");
        custom.setLabelName("test_Mailbox");
        custom.setFieldIdName("id");
        custom.setFieldLabelName("name");
        // Types are registered under the group "Mail" and removed again by that same group name.
        types.registerEntityTypes("Mail", new java.util.ArrayList<>(java.util.List.of(custom)));
        assertTrue(types.listEntityTypes().stream().anyMatch(t -> t.getName().equals("mailbox")));
        types.unregisterEntityTypes("Mail");

        TestServer.asSystem();
        bean(DataflowConfigurationManager.class).importDataflow(DataflowConfigurationManagerImplTest.sample("Listed Flow"), false);
        EntityParameter parameter = new EntityParameter();
        parameter.setType("dataflow");
        assertFalse(types.listEntities(parameter, 0, 100).isEmpty());
        assertTrue(types.listEntities(parameter, 0, 100).stream().allMatch(v -> v.getId() != null));
        // Offset 0 with limit 1 returns a single entity even though at least one more exists.
        assertEquals(1, types.listEntities(parameter, 0, 1).size());
    }

    @Test
    public void lineageAndImpactAnalysis() throws Exception {
        TestServer.asSystem();
        bean(DataflowConfigurationManager.class).importDataflow(DataflowConfigurationManagerImplTest.sample("Traced Flow"), false);
        EntityParameter parameter = new EntityParameter();
        parameter.setType("dataflow");
        MetadataGraphManagerImpl graph = bean(MetadataGraphManagerImpl.class);
        // Picks the imported dataflow by comparing each vertex's name property, since other
        // dataflows may exist on the server.
        Object id = bean(EntityTypeConfigurationManagerImpl.class).listEntities(parameter, 0, 1000).stream()
                .filter(v -> "Traced Flow".equals(graph.findVertex("dataflow", v.getId()).getProperty("name")))
                .findFirst().orElseThrow().getId();
        // A depth limit of 100 lets the traversal finish, so isMaxReached is false. With a limit
        // of 1 it is reached.
        LIAResult impact = graph.findImpactAnalysis("dataflow", id, 100);
        assertFalse(impact.isMaxReached());
        // The impact tree reaches the dataflow's currentSaved version vertex through an outgoing
        // edge.
        assertNotNull(impact.getVertex().getVertex("currentSaved", Direction.OUTGOING));
        assertNotNull(graph.findLineage("dataflow", id, 100).getVertex());
        assertTrue(graph.findImpactAnalysis("dataflow", id, 1).isMaxReached());
        // The next query follows a change of the traversal rules.
        String currentSaved = "platform_Dataflow-[currentSaved]->platform_DataflowVersion";
        String[] signature = {String.class.getName(), String.class.getName(), String.class.getName()};
        // Removing the tail rule that includes the currentSaved edge stops the next traversal
        // before the version vertex. The finally block registers the rule back so later queries
        // behave as before.
        jmx().invoke(manager("MetadataGraphManager"), "unregisterTailImpactAnalysisTransition",
                new Object[] {currentSaved, "Include", ""}, signature);
        try {
            assertNull(graph.findImpactAnalysis("dataflow", id, 100).getVertex().getVertex("currentSaved", Direction.OUTGOING));
        } finally {
            jmx().invoke(manager("MetadataGraphManager"), "registerTailImpactAnalysisTransition",
                    new Object[] {currentSaved, "Include", ""}, signature);
        }
        assertThrows(UnknownEntityTypeException.class, () -> graph.findLineage("no-such-type", id, 10));

        // The impact analysis of a database resource does not reach the other resources of its module.
        ProductRegistration product = new ProductRegistration("Maps", "Mapping");
        product.addModule(new ProductModuleRegistration("Maps", "Mapping", "Tiles", "Tile data", 256, 1024, "", Map.of(), Map.of()));
        bean(ProductResourceConfigurationManagerImpl.class).registerResourceManager(product);
        for (String name : List.of("EU", "US")) {
            bean(ProductResourceConfigurationManagerImpl.class).create(new ProductResourceConfiguration(
                    new ProductResourceIdentifier("Maps", "Tiles", name), 1, Map.of(), false, 256, 1024, "", Map.of(), Map.of()));
        }
        String eu = bean(ProductResourceConfigurationStore.class).get("Maps", "Tiles", "EU").getId();
        // Steps back from EU along the incoming resource edge to the module vertex. Exactly one
        // outgoing resource edge there means US was not followed.
        Vertex module = graph.findImpactAnalysis("productresourceinstance", eu, 100).getVertex().getVertex("resource", Direction.INCOMING);
        assertEquals(1, module.getEdges(Direction.OUTGOING).stream().filter(e -> e.getLabel().equals("resource")).count());
    }

    @Test
    public void traversalRulesOverJmx() throws Exception {
        ObjectName graph = manager("MetadataGraphManager");
        String transition = "platform_Dataflow-[test]->platform_Stage";
        String[] signature = {String.class.getName(), String.class.getName(), String.class.getName()};
        // Captured so the check below expects exactly one more rule, whatever rules other tests
        // left.
        int before = ((Set<?>) jmx().getAttribute(graph, "TailIncludeLineageTransitions")).size();
        jmx().invoke(graph, "registerTailLineageTransition", new Object[] {transition, "Include", ""}, signature);
        Set<?> registered = (Set<?>) jmx().getAttribute(graph, "TailIncludeLineageTransitions");
        assertEquals(registered.toString(), before + 1, registered.size());
        // A path written against its edge, as job activities register theirs, is reversed for lineage along the edge.
        assertTrue(registered.contains("platform_ActivityFileItem-[dataSourceConnection]->platform_ResourceConnection"));
        jmx().invoke(graph, "unregisterTailLineageTransition", new Object[] {transition, "Include", ""}, signature);
        assertEquals(before, ((Set<?>) jmx().getAttribute(graph, "TailIncludeLineageTransitions")).size());
    }

    @Test
    public void notesOnEntities() throws Exception {
        TestServer.asSystem();
        bean(DataflowConfigurationManager.class).importDataflow(DataflowConfigurationManagerImplTest.sample("Noted Flow"), false);
        EntityNoteManagerImpl notes = bean(EntityNoteManagerImpl.class);
        EntityType dataflow = bean(EntityTypeConfigurationManagerImpl.class).getEntityType("dataflow");
        // Captured so the count after persisting can be checked as exactly one more.
        long before = notes.getCount();
        EntityNote note = new EntityNote();
        // The parent id is the dataflow name, typed by the dataflow entity type's label and id
        // field.
        note.setParentId("Noted Flow");
        note.setTypeDefinition(new EntityTypeDefinition(dataflow.getLabelName(), dataflow.getFieldIdName()));
        note.setText("Loads the customer file nightly.");
        notes.persist(note);
        EntityNote read = notes.get("Noted Flow", dataflow);
        assertEquals("Loads the customer file nightly.", read.getText());
        assertEquals(before + 1, notes.getCount());
        assertTrue(notes.getNotes(0, 100).stream().anyMatch(n -> "Noted Flow".equals(n.getParentId())));
        // Deletes by note id; the next round deletes by parent id and type instead.
        notes.delete(read.getId());
        assertNull(notes.get("Noted Flow", dataflow));
        notes.persist(note);
        notes.delete("Noted Flow", dataflow);
        assertNull(notes.get("Noted Flow", dataflow));

        notes.persist(note);
        // Deleting the dataflow leaves the freshly persisted note without a parent.
        bean(DataflowConfigurationManager.class).deleteDataflow("Noted Flow");
        // The note-cleanup task removes the note whose dataflow is gone.
        TaskConfigurationManager tasks = bean(TaskConfigurationManager.class);
        // The cron expression fires every second, so the NOTECLEANSER task runs within the polling
        // window.
        GeneralTask task = tasks.addTask("note-cleanup-test", "system", "SCHEDULE", "NOTECLEANSER",
                "<scheduleCondition><cronExpression>* * * * * ?</cronExpression></scheduleCondition>", "", true);
        try {
            assertTrue(TestServer.eventually(() -> notes.get("Noted Flow", dataflow) == null));
        } finally {
            tasks.removeTask(task.getId());
        }

        // Every note of a batch is checked, not only its first.
        for (String parent : List.of("Gone One", "Gone Two")) {
            EntityNote orphan = new EntityNote();
            orphan.setParentId(parent);
            orphan.setTypeDefinition(new EntityTypeDefinition(dataflow.getLabelName(), dataflow.getFieldIdName()));
            notes.persist(orphan);
        }
        // Cleans directly, with two orphans whose parents never existed.
        notes.clean();
        assertTrue(notes.get("Gone One", dataflow) == null && notes.get("Gone Two", dataflow) == null);
    }
}
