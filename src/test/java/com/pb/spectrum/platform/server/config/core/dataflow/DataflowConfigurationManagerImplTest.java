/*
 * Covers the dataflow configuration manager end to end, using a bundled 7.0 sample dataflow XML.
 * The sample helper renames the XML so each test works on its own dataflow. One test imports,
 * exports, replaces and deletes over JMX, with versioning. Another checks the check-out lock
 * between two users, another commits and renames versions, and another registers a template with
 * variable substitution. The last binds stages to a server id. Each test starts as the system
 * identity. login swaps the thread's authentication for a named user, which is what the check-out
 * lock compares against. The after-test hook clears it.
 */
package com.pb.spectrum.platform.server.config.core.dataflow;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateConfiguration;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateSpecification;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.VersionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.VersionHistory;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.management.MBeanException;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class DataflowConfigurationManagerImplTest {

    /**
     * JMX signature of importDataflow: the XML text and a flag. False refuses an existing name,
     * and true replaces the existing dataflow.
     */
    private static final String[] IMPORT = {String.class.getName(), boolean.class.getName()};
    /**
     * JMX signature for operations taking a single String, here a dataflow name.
     */
    private static final String[] NAME = {String.class.getName()};

    /** The 7.0 sample dataflow under another name. */
    public static String sample(String name) throws Exception {
        // getResourceAsStream returns null if the resource is absent, which would fail at
        // readAllBytes. The bytes are decoded as UTF-8.
        try (InputStream in = DataflowConfigurationManagerImplTest.class.getResourceAsStream("/dataflow/dataflow-7.0.xml")) {
            // Only the exact text id="Copy Customers" is rewritten, so the sample's other
            // references keep their original values.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("id=\"Copy Customers\"", "id=\"" + name + "\"");
        }
    }

    static void login(String user) {
        // The token carries a user name and password but no authorities; the check-out calls below
        // take the current user from it.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, "pw"));
    }

    @Before
    public void asSystemUser() {
        TestServer.asSystem();
    }

    @After
    public void logout() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void importListExportAndDelete() throws Exception {
        ObjectName dataflows = manager("DataflowConfigurationManager");
        // Importing with the flag false adds a new dataflow, which then appears in the JMX listing
        // under its new name.
        jmx().invoke(dataflows, "importDataflow", new Object[] {sample("Import One"), false}, IMPORT);
        List<?> listed = (List<?>) jmx().invoke(dataflows, "listDataflows", new Object[0], new String[0]);
        assertTrue(listed.stream().anyMatch(d -> "Import One".equals(((DataflowDescriptor) d).getName())));
        // The same import again is refused; JMX wraps the manager's exception, so the message is
        // read from the cause.
        MBeanException refused = assertThrows(MBeanException.class,
                () -> jmx().invoke(dataflows, "importDataflow", new Object[] {sample("Import One"), false}, IMPORT));
        assertTrue(refused.getCause().getMessage().contains("already exists"));

        // Export is looked up by the dataflow's name and writes schema version 9.0, although the
        // imported XML was the 7.0 sample.
        String exported = (String) jmx().invoke(dataflows, "exportDataflowByID", new Object[] {"Import One"}, NAME);
        assertTrue(exported, exported.contains("schema_version=\"9.0\""));
        // Re-importing the export with the flag true replaces the stored dataflow instead of being
        // refused.
        jmx().invoke(dataflows, "importDataflow", new Object[] {exported, true}, IMPORT);
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        assertEquals(2, manager.getDataflow("Import One").getStages().size());
        // The replaced dataflow was kept as a version, which exports too.
        List<VersionHistory> history = bean(VersionConfigurationManager.class).getVersionHistory("Import One", EntityType.Dataflow);
        // Exactly one version exists, the one kept when the import replaced the dataflow.
        assertEquals(1, history.size());
        String version = manager.exportDataflowByVersionId(history.get(0).getVersionId());
        assertTrue(version, version.contains("Read Customers"));
        // A version's export can be imported as a new dataflow once its id attribute is renamed.
        jmx().invoke(dataflows, "importDataflow", new Object[] {version.replace("id=\"Import One\"", "id=\"Import Two\""), false}, IMPORT);
        assertEquals(2, manager.getDataflow("Import Two").getStages().size());

        manager.deleteDataflow("Import One");
        assertFalse(manager.dataflowExists("Import One"));
        assertNull(manager.getDataflow("Import One"));
        // Deleting a dataflow also removes its version history.
        assertTrue(bean(VersionConfigurationManager.class).getVersionHistory("Import One", EntityType.Dataflow).isEmpty());
    }

    @Test
    public void checkOutUpdateAndCheckIn() throws Exception {
        AccountConfigurationManager accounts = bean(AccountConfigurationManager.class);
        accounts.addAccount(new UserAccount("carla", "carlapass1"));
        accounts.addAccount(new UserAccount("dmitri", "dmitripass1"));
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        manager.importDataflow(sample("Shared Flow"), false);

        login("carla");
        // Check-out locks the dataflow to the current user and returns an editable definition.
        DataflowVersionDefinition dataflow = manager.checkOut("Shared Flow");
        dataflow.getStages().iterator().next().setLabel("Renamed Stage");
        // The lock holder may save changes, and the saved label is visible on the next read.
        manager.updateDataflow(dataflow);
        assertTrue(manager.getDataflow("Shared Flow").getStages().stream().anyMatch(s -> s.getLabel().equals("Renamed Stage")));

        login("dmitri");
        // While the first user holds the lock, the second user's check-out fails with a
        // persistence error. That user's update and check-in fail with a configuration error.
        assertThrows(PersistenceException.class, () -> manager.checkOut("Shared Flow"));
        assertThrows(DataflowConfigurationException.class, () -> manager.updateDataflow(manager.getDataflow("Shared Flow")));
        assertThrows(DataflowConfigurationException.class, () -> manager.checkIn("Shared Flow"));
        login("carla");
        // Only the lock holder's check-in releases the lock normally.
        manager.checkIn("Shared Flow");

        login("dmitri");
        manager.checkOut("Shared Flow");
        // forceCheckIn releases the lock; the other user's check-out succeeds next, which proves
        // it.
        manager.forceCheckIn("Shared Flow");
        login("carla");
        manager.checkOut("Shared Flow");
        // unlock also releases the lock, again proven by the next user's check-out.
        manager.unlock("Shared Flow");
        login("dmitri");
        manager.checkOut("Shared Flow");
        manager.checkIn("Shared Flow");
    }

    @Test
    public void versionsOfADataflow() throws Exception {
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        VersionConfigurationManager versions = bean(VersionConfigurationManager.class);
        manager.importDataflow(sample("Versioned Flow"), false);
        // commit stores a snapshot with a name and a comment and returns the version id that the
        // later calls use.
        String id = versions.commit(manager.getDataflow("Versioned Flow"), "First", "The first cut");
        List<VersionHistory> history = versions.getVersionHistory("Versioned Flow", EntityType.Dataflow);
        assertEquals(List.of("First"), history.stream().map(VersionHistory::getVersionName).collect(Collectors.toList()));
        // update renames the version and replaces its comment in place, so the history still has a
        // single entry.
        versions.update(id, "Release", "Shipped");
        VersionHistory renamed = versions.getVersionHistory("Versioned Flow", EntityType.Dataflow).get(0);
        assertEquals("Release", renamed.getVersionName());
        assertEquals("Shipped", renamed.getVersionComment());
        // getVersion returns the snapshot as a dataflow definition, with the sample's two stages.
        assertEquals(2, ((DataflowVersionDefinition) versions.getVersion(id)).getStages().size());
        // Removing the only version leaves the history empty.
        versions.removeVersion(id);
        assertTrue(versions.getVersionHistory("Versioned Flow", EntityType.Dataflow).isEmpty());
    }

    @Test
    public void templatesAreRegisteredWithVariables() throws Exception {
        // The file name in the sample becomes the placeholder !inputFile!. The replacement map
        // binds inputFile to people.csv, so the registered template's stage settings contain
        // people.csv.
        DataflowTemplateSpecification specification = new DataflowTemplateSpecification(
                sample("Template Flow").replace("customers.csv", "!inputFile!"));
        specification.setVariableReplacements(Map.of("inputFile", "people.csv"));
        bean(DataflowConfigurationManager.class).register(new DataflowTemplateConfiguration(specification));
        // Registered templates are listed by name in the manager's TemplateNames JMX attribute.
        assertTrue(((java.util.Set<?>) jmx().getAttribute(manager("DataflowConfigurationManager"), "TemplateNames"))
                .contains("Template Flow"));
        DataflowVersionDefinition template = bean(DataflowConfigurationManager.class).getTemplate("Template Flow");
        assertTrue(template.getStages().stream().anyMatch(s -> s.getSettings().contains("people.csv")));
    }

    /**
     * Builds palette stage metadata with the given numbers of input and output ports. nCopies
     * fills each list with one shared Port instance.
     */
    private static StageMetadata stage(String name, int inputs, int outputs) {
        StageMetadata metadata = new StageMetadata();
        metadata.setName(name);
        metadata.setPaletteItem(true);
        StageInterface stageInterface = new StageInterface();
        stageInterface.setInputPorts(java.util.Collections.nCopies(inputs, new Port()));
        stageInterface.setOutputPorts(java.util.Collections.nCopies(outputs, new Port()));
        metadata.setStageInterface(stageInterface);
        return metadata;
    }

    @Test
    public void stagesBoundToServersAndSourceSinkNames() throws Exception {
        bean(AccountConfigurationManager.class).addAccount(new UserAccount("farid", "faridpass1"));
        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        RemoteServerConfigurationManager servers = bean(RemoteServerConfigurationManager.class);
        // A source with one output and a sink with one input are registered on the local server
        // before the sample is imported.
        stages.registerStage(stage("source", 0, 1), servers.getLocalServer(), false);
        stages.registerStage(stage("sink", 1, 0), servers.getLocalServer(), false);
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        manager.importDataflow(sample("Bound Flow"), false);
        login("farid");
        assertEquals(List.of("Read Customers", "Write Customers"),
                manager.getSourceSinkStageNames("Bound Flow", false, false).stream().sorted().collect(Collectors.toList()));

        DataflowVersionDefinition dataflow = manager.checkOut("Bound Flow");
        for (DataflowStageDefinition stage : dataflow.getStages()) {
            // Every stage is bound to server id "1". The change is saved under check-out and
            // checked in before the per-server lookups run.
            stage.setServerId("1");
        }
        manager.updateDataflow(dataflow);
        manager.checkIn("Bound Flow");
        assertTrue(manager.getDataflowStages("1").stream()
                .anyMatch(s -> s.getStageLabel().equals("Read Customers") && s.getDataflow().getName().equals("Bound Flow")));
        // The per-server map is keyed by dataflow name.
        assertTrue(manager.getRemoteServerStages("1").containsKey("Bound Flow"));
    }
}
