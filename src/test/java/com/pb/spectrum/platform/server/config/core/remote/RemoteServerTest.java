/*
 * Drives the remote-server configuration against a second JVM running the same server main class,
 * then against this instance itself. The steps are ordered, and each later step relies on the
 * server added earlier. A local stage is registered, then the child starts with its own data,
 * import and JMX settings. The test waits for its startup line, then adds, tests, mirrors and
 * removes it. Shared state is the Spring beans fetched from TestServer and the child Process,
 * which the finally block destroys.
 */
package com.pb.spectrum.platform.server.config.core.remote;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.api.webview.CarViewResource;
import com.pb.spectrum.platform.server.config.core.ConfigurationServer;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManagerImplTest;
import com.pb.spectrum.platform.server.config.core.report.impl.ReportConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.webview.impl.WebViewConfigurationManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;


import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

/** Another instance of this program, started beside the test one, registered as a remote server. */
public class RemoteServerTest {

    /**
     * Binds a socket to port 0 so the system hands out an unused port, closes it, and returns the
     * number for the caller to bind later.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds a definition with a null id, so addRemoteServer is what assigns one; it points at
     * localhost with fixed admin credentials used for every connection in this test.
     */
    private static RemoteServer server(String name, int port) {
        RemoteServer server = new RemoteServer(null, name);
        server.setHost("localhost");
        server.setPort(port);
        server.setUser("admin");
        server.setPassword("adminpass");
        return server;
    }

    @Test
    public void registerTestAndMirrorARemoteServer() throws Exception {
        RemoteServerConfigurationManager servers = bean(RemoteServerConfigurationManager.class);
        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        StageMetadata local = new StageMetadata();
        local.setName("Local Matcher");
        local.setStageInterface(new StageInterface());
        // Registered first so the remotable provider offers it, and so it is later mirrored when
        // this instance is added as a remote server of itself.
        stages.registerStage(local, servers.getLocalServer(), false);
        StageDescriptorProvider remotable = TestServer.context().getBean("remoteStageDescriptorProvider", StageDescriptorProvider.class);
        assertTrue(remotable.getStages().stream().anyMatch(s -> s.getName().equals("Local Matcher")));

        // Chosen before the child starts and passed to it as its JMX port, which the later
        // addRemoteServer call connects to.
        int port = freePort();
        File data = Files.createTempDirectory("remote-data").toFile();
        new File(data, "import").mkdirs();
        // Seeds the child's import directory with a copy of a bundled report template renamed to
        // Remote Summary, so a template that exists only on the child can be recognised here.
        try (var in = getClass().getResourceAsStream("/report/customer-summary.jrxml")) {
            Files.writeString(new File(data, "import/remote-summary.jrxml").toPath(),
                    new String(in.readAllBytes()).replace("Customer Summary", "Remote Summary"));
        }
        // Runs with the test's own classpath, so the child uses this build's ConfigurationServer;
        // stderr is merged into stdout so one reader drains both.
        Process other = new ProcessBuilder("java", "-Dconfig.data.dir=" + data, "-Dconfig.import.dir=" + data + "/import",
                "-D" + ConfigurationServer.JMX_PORT + "=" + port, "-cp", System.getProperty("java.class.path"),
                ConfigurationServer.class.getName()).redirectErrorStream(true).start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(other.getInputStream()));
            // Blocks until the child logs its startup line; if the child exits first, readLine
            // returns null and the loop ends.
            for (String line = log.readLine(); line != null && !line.contains("Configuration server started"); line = log.readLine()) {
            }
            // Keeps draining the child's output on a background thread so a full pipe buffer
            // cannot stall the child.
            new Thread(() -> log.lines().forEach(line -> { })).start();

            RemoteServer added = servers.addRemoteServer(server("Second", port));
            assertNotNull(added.getId());
            assertThrows(Exception.class, () -> servers.addRemoteServer(server("Second", port)));
            // The same connection check, invoked by name over JMX; the signature lists its one
            // String parameter.
            jmx().invoke(manager("RemoteServerConfigurationManager"), "testRemoteServer", new Object[] {"Second"},
                    new String[] {String.class.getName()});
            // A fresh free port with nothing listening on it, so the connection test must throw.
            int nowhere = freePort();
            assertThrows(Exception.class, () -> servers.testRemoteServer(server("Nowhere", nowhere)));

            // The other instance's report template stands here too, for that server.
            ReportConfigurationManagerImpl reports = bean(ReportConfigurationManagerImpl.class);
            // The refresh sits inside the condition, so each evaluation by eventually pulls the
            // child's data again.
            assertTrue(eventually(() -> {
                servers.refreshRemoteServers();
                return reports.listReportTemplates().stream().anyMatch(t -> t.getName().equals("Remote Summary"));
            }));

            // A dataflow stage bound to that server: the removal is refused while no other server runs
            // the stage, and reassigns the stage to this one once it does.
            TestServer.asSystem();
            DataflowConfigurationManager dataflows = bean(DataflowConfigurationManager.class);
            dataflows.importDataflow(DataflowConfigurationManagerImplTest.sample("Remote Flow"), false);
            DataflowVersionDefinition flow = dataflows.checkOut("Remote Flow");
            // Every stage of the checked-out version is bound to the new server's id before
            // check-in.
            flow.getStages().forEach(s -> s.setServerId(added.getId()));
            dataflows.updateDataflow(flow);
            dataflows.checkIn("Remote Flow");
            assertThrows(Exception.class, () -> servers.removeRemoteServer("Second"));
            // Registers the stage names source and sink on this instance, which lets the removal
            // below succeed and take the stages over.
            for (String stage : List.of("source", "sink")) {
                StageMetadata metadata = new StageMetadata();
                metadata.setName(stage);
                metadata.setStageInterface(new StageInterface());
                stages.registerStage(new StageRegistration(metadata, null), true);
            }
            jmx().invoke(manager("RemoteServerConfigurationManager"), "removeRemoteServer", new Object[] {"Second"},
                    new String[] {String.class.getName()});
            // Id 1 is the local server, as the stage test also asserts, so every stage now points
            // here.
            assertTrue(dataflows.getDataflow("Remote Flow").getStages().stream().allMatch(s -> "1".equals(s.getServerId())));
            assertTrue(reports.listReportTemplates().stream().noneMatch(t -> t.getName().equals("Remote Summary")));
            // The other server's templates were never stored as imported here.
            assertTrue(reports.listImportedReportTemplates().stream().noneMatch(t -> t.getId().equals("Remote Summary")));
            SecurityContextHolder.clearContext();
            // Queried on the implementation class after the context is cleared; null shows no
            // entry named Second remains.
            assertNull(bean(com.pb.spectrum.platform.server.config.core.remote.impl.RemoteServerConfigurationManagerImpl.class)
                    .getRemoteServerByName("Second"));

            // Mirroring through RMI: this instance registered under another name offers its
            // remotable stages, which then stand here for that server too.
            WebViewConfigurationManagerImpl views = bean(WebViewConfigurationManagerImpl.class);
            // Gives this instance a view resource, so there is something to mirror when it is
            // added as its own remote server.
            views.registerCarViewResources(Set.of(new CarViewResource("maps", "Remote Views", "localhost", "i18n/en.json", "{}")));
            // Points a second entry at this very process through the JMX port property; the
            // assertions right after show the mirroring has happened by the time the add returns.
            RemoteServer self = servers.addRemoteServer(server("Self", Integer.parseInt(System.getProperty(ConfigurationServer.JMX_PORT))));
            assertTrue(stages.getStageServers("Local Matcher").stream().map(ServerDefinition::getId)
                    .anyMatch(id -> id.equals(self.getId())));
            // Its views are mirrored under its name, by which its removal drops them.
            assertTrue(views.listCarViewResources().stream().anyMatch(r -> r.getLocation().equals("Self")));
            servers.removeRemoteServer("Self");
            // Only the local server remains for the stage once Self is removed.
            assertEquals(1, stages.getStageServers("Local Matcher").size());
        } finally {
            // Kills the child even when an assertion failed, so no stray JVM is left behind.
            other.destroy();
        }
    }
}
