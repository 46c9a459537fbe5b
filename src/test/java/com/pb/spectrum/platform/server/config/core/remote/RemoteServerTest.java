package com.pb.spectrum.platform.server.config.core.remote;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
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
import com.pb.spectrum.platform.server.config.core.ConfigurationServer;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;


import org.junit.Test;

/** Another instance of this program, started beside the test one, registered as a remote server. */
public class RemoteServerTest {

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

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
        stages.registerStage(local, servers.getLocalServer(), false);
        StageDescriptorProvider remotable = TestServer.context().getBean("remoteStageDescriptorProvider", StageDescriptorProvider.class);
        assertTrue(remotable.getStages().stream().anyMatch(s -> s.getName().equals("Local Matcher")));

        int port = freePort();
        File data = Files.createTempDirectory("remote-data").toFile();
        Process other = new ProcessBuilder("java", "-Dconfig.data.dir=" + data, "-Dconfig.import.dir=" + data + "/import",
                "-D" + ConfigurationServer.JMX_PORT + "=" + port, "-cp", System.getProperty("java.class.path"),
                ConfigurationServer.class.getName()).redirectErrorStream(true).start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(other.getInputStream()));
            for (String line = log.readLine(); line != null && !line.contains("Configuration server started"); line = log.readLine()) {
            }
            new Thread(() -> log.lines().forEach(line -> { })).start();

            RemoteServer added = servers.addRemoteServer(server("Second", port));
            assertNotNull(added.getId());
            assertThrows(Exception.class, () -> servers.addRemoteServer(server("Second", port)));
            jmx().invoke(manager("RemoteServerConfigurationManager"), "testRemoteServer", new Object[] {"Second"},
                    new String[] {String.class.getName()});
            int nowhere = freePort();
            assertThrows(Exception.class, () -> servers.testRemoteServer(server("Nowhere", nowhere)));

            jmx().invoke(manager("RemoteServerConfigurationManager"), "removeRemoteServer", new Object[] {"Second"},
                    new String[] {String.class.getName()});
            assertNull(bean(com.pb.spectrum.platform.server.config.core.remote.impl.RemoteServerConfigurationManagerImpl.class)
                    .getRemoteServerByName("Second"));

            // Mirroring through RMI: this instance registered under another name offers its
            // remotable stages, which then stand here for that server too.
            RemoteServer self = servers.addRemoteServer(server("Self", Integer.parseInt(System.getProperty(ConfigurationServer.JMX_PORT))));
            assertTrue(stages.getStageServers("Local Matcher").stream().map(ServerDefinition::getId)
                    .anyMatch(id -> id.equals(self.getId())));
            servers.removeRemoteServer("Self");
            assertEquals(1, stages.getStageServers("Local Matcher").size());
        } finally {
            other.destroy();
        }
    }
}
