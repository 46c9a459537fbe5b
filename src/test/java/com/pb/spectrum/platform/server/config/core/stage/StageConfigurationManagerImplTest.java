/*
 * Follows a stage through registration, lookup and unregistration while recording the events a
 * listener receives. A plain stage is registered, found by name, listed over JMX and attributed to
 * the local server only. Then a dataflow is imported and registered as a stage under its own name.
 * Unregistering the plain stage frees its name again. The listener is added before any
 * registration and removed at the end, and the security context set for the dataflow calls is
 * cleared last.
 */
package com.pb.spectrum.platform.server.config.core.stage;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;
import com.pb.spectrum.platform.server.config.api.stage.DataflowStageRegistrationConfiguration;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

public class StageConfigurationManagerImplTest {

    @Test
    public void registerListAndUnregisterStages() throws Exception {
        // A thread-safe list, since the listener may be called off the test thread; the final
        // check waits for the entries with eventually.
        List<String> events = new CopyOnWriteArrayList<>();
        ProductEventRuntimePublisher dispatcher = bean(ProductEventRuntimePublisher.class);
        // Records class simple name plus stage name, giving entries such as
        // StageDescriptorRegisteredEvent Address Cleaner that the final check looks for.
        EventListener<StageDescriptorEvent> listener = event -> events.add(event.getClass().getSimpleName() + " "
                + event.getStageMetadata().getName());
        // One listener serves both event types, registered once per type.
        dispatcher.registerListener(listener, StageDescriptorRegisteredEvent.class);
        dispatcher.registerListener(listener, StageDescriptorUnregisteredEvent.class);

        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        StageMetadata metadata = new StageMetadata();
        metadata.setName("Address Cleaner");
        metadata.setStageInterface(new StageInterface());
        assertTrue(stages.isStageNameAvailable("Address Cleaner"));
        stages.registerStage(new StageRegistration(metadata, null), false);
        assertEquals(metadata, stages.getStage("Address Cleaner"));
        assertFalse(stages.isStageNameAvailable("Address Cleaner"));
        // The JMX Stages attribute is a collection of StageMetadata, cast per element to read the
        // name.
        assertTrue(((Collection<?>) jmx().getAttribute(manager("StageConfigurationManager"), "Stages")).stream()
                .anyMatch(stage -> ((StageMetadata) stage).getName().equals("Address Cleaner")));
        ServerDefinition local = bean(RemoteServerConfigurationManager.class).getLocalServer();
        // The local server, id 1, is the only server offering the stage.
        assertEquals(List.of("1"), stages.getStageServers("Address Cleaner").stream().map(ServerDefinition::getId)
                .collect(java.util.stream.Collectors.toList()));

        // A dataflow exposed as a stage is registered with its version; its name stays taken by the dataflow.
        TestServer.asSystem();
        DataflowConfigurationManager dataflows = bean(DataflowConfigurationManager.class);
        try (InputStream in = getClass().getResourceAsStream("/dataflow/dataflow-6.0.xml")) {
            // The bundled sample is renamed by replacing its id attribute, so it imports as Lookup
            // Flow.
            dataflows.importDataflow(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("id=\"Copy Customers\"", "id=\"Lookup Flow\""), false);
        }
        DataflowVersionDefinition version = dataflows.getDataflow("Lookup Flow");
        StageMetadata subflow = new StageMetadata();
        subflow.setName("Lookup Flow");
        subflow.setDataflow("Lookup Flow");
        // The stage refers to the imported flow both by name and by the id of its stored version.
        subflow.setDataflowId(version.getId());
        subflow.setStageInterface(new StageInterface());
        stages.registerStage(new StageRegistration(subflow, new DataflowStageRegistrationConfiguration(version)), false);
        assertFalse(stages.isStageNameAvailable("Lookup Flow"));

        // Unregistered for the local server fetched earlier.
        stages.unregisterStage(metadata, local, true);
        assertNull(stages.getStage("Address Cleaner"));
        assertTrue(stages.isStageNameAvailable("Address Cleaner"));
        // containsAll ignores order and extra entries, so other events recorded meanwhile do not
        // disturb the check.
        assertTrue(eventually(() -> events.containsAll(List.of("StageDescriptorRegisteredEvent Address Cleaner",
                "StageDescriptorRegisteredEvent Lookup Flow", "StageDescriptorUnregisteredEvent Address Cleaner"))));
        // Removed so this listener does not outlive the test in the shared publisher.
        dispatcher.unregisterListener(listener, StageDescriptorRegisteredEvent.class);
        dispatcher.unregisterListener(listener, StageDescriptorUnregisteredEvent.class);
        SecurityContextHolder.clearContext();
    }
}
