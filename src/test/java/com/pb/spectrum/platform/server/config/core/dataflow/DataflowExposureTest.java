/*
 * Builds dataflows in code from three stage types: reader, writer and passer. It then checks
 * validation messages, exposing and unexposing subflows, dependency lookups, and cleanup when an
 * exposed job is deleted. registerStageTypes must run first, because validation and exposure look
 * up stage types by name. Stages are linked by sharing one channel object between an output port
 * and the next input port. job and subflow build such chains. addAndExpose stores a dataflow,
 * commits it as v1 and exposes that version. An exposed subflow is also registered as a stage
 * under its own name, so a job can use it as its middle stage.
 */
package com.pb.spectrum.platform.server.config.core.dataflow;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.stage.metadata.Port;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.api.security.ControlledEntity;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.validation.ValidationError;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.config.api.dataflow.ColumnMappingFieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.exposure.ExposureConfigurationManager;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.VersionConfigurationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/** Validation, exposure and dependencies of dataflows built in the test. */
public class DataflowExposureTest {

    /**
     * A port carrying only a name. The names "in" and "out" must match the names that stage gives
     * its ports, or validation reports a mismatch.
     */
    private static Port port(String name) {
        Port port = new Port();
        port.setName(name);
        return port;
    }

    /** Registers the stage types the dataflows here use: reader (out), writer (in) and passer (in, out). */
    public static void registerStageTypes() throws Exception {
        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        // A reader has only an output port, a writer only an input port, and a passer one of each.
        for (String type : List.of("reader", "writer", "passer")) {
            StageMetadata metadata = new StageMetadata();
            metadata.setName(type);
            StageInterface stageInterface = new StageInterface();
            stageInterface.setInputPorts(type.equals("reader") ? List.of() : List.of(port("in")));
            stageInterface.setOutputPorts(type.equals("writer") ? List.of() : List.of(port("out")));
            metadata.setStageInterface(stageInterface);
            stages.registerStage(metadata, bean(RemoteServerConfigurationManager.class).getLocalServer(), true);
        }
    }

    /**
     * A channel needs only an id here; the connection comes from the same object being set on both
     * ports.
     */
    private static DataflowChannelDefinition channel(String id) {
        DataflowChannelDefinition channel = new DataflowChannelDefinition();
        channel.setChannelId(id);
        return channel;
    }

    /**
     * Passing null as a port name leaves that side with no port. The stage id is the label without
     * spaces, and port ids append .in or .out. For example, label "Middle" gives ports Middle.in
     * and Middle.out.
     */
    private static DataflowStageDefinition stage(String label, String type, String in, DataflowChannelDefinition inChannel,
            String out, DataflowChannelDefinition outChannel) {
        DataflowStageDefinition stage = new DataflowStageDefinition();
        stage.setStageId(label.replace(" ", ""));
        stage.setStageName(type);
        stage.setLabel(label);
        stage.setSettings("<settings/>");
        List<DataflowInputPortDefinition> inputs = new ArrayList<>();
        if (in != null) {
            DataflowInputPortDefinition input = new DataflowInputPortDefinition();
            input.setPortId(stage.getStageId() + ".in");
            input.setPortName(in);
            input.setChannel(inChannel);
            inputs.add(input);
        }
        stage.setInputPorts(inputs);
        List<DataflowOutputPortDefinition> outputs = new ArrayList<>();
        if (out != null) {
            DataflowOutputPortDefinition output = new DataflowOutputPortDefinition();
            output.setPortId(stage.getStageId() + ".out");
            output.setPortName(out);
            output.setChannel(outChannel);
            outputs.add(output);
        }
        stage.setOutputPorts(outputs);
        return stage;
    }

    private static DataflowVersionDefinition dataflow(String name, DataflowType type, DataflowStageDefinition... stages) {
        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();
        dataflow.setName(name);
        dataflow.setType(type);
        // The stages go into a HashSet, so their order is not kept, and the tests locate stages by
        // label rather than by position.
        dataflow.setStages(new HashSet<>(List.of(stages)));
        return dataflow;
    }

    /** A job: reader, then a stage of the given type, then writer. */
    public static DataflowVersionDefinition job(String name, String middle) {
        // Channel c1 joins Read's output to Middle's input, and c2 joins Middle's output to
        // Write's input. The middle type may be a registered stage type or an exposed subflow's
        // name.
        DataflowChannelDefinition first = channel("c1");
        DataflowChannelDefinition second = channel("c2");
        return dataflow(name, DataflowType.Job, stage("Read", "reader", null, null, "out", first),
                stage("Middle", middle, "in", first, "out", second), stage("Write", "writer", "in", second, null, null));
    }

    /** A subflow: its input, a passer stage, its output. */
    public static DataflowVersionDefinition subflow(String name) {
        DataflowChannelDefinition first = channel("c1");
        DataflowChannelDefinition second = channel("c2");
        // The subflow's own input feeds c1 into Pass, and Pass sends c2 to the subflow's output.
        // The port ids In.out and Out.in follow the same naming as stage.
        DataflowVersionDefinition dataflow = dataflow(name, DataflowType.Subflow, stage("Pass", "passer", "in", first, "out", second));
        DataflowInputDefinition input = new DataflowInputDefinition();
        input.setDataflowInputId("In");
        input.setLabel("in");
        DataflowOutputPortDefinition inputPort = new DataflowOutputPortDefinition();
        inputPort.setPortId("In.out");
        inputPort.setPortName("out");
        inputPort.setChannel(first);
        input.setOutputPort(inputPort);
        dataflow.setInputs(List.of(input));
        DataflowOutputDefinition output = new DataflowOutputDefinition();
        output.setDataflowOutputId("Out");
        output.setLabel("out");
        DataflowInputPortDefinition outputPort = new DataflowInputPortDefinition();
        outputPort.setPortId("Out.in");
        outputPort.setPortName("in");
        outputPort.setChannel(second);
        output.setInputPort(outputPort);
        dataflow.setOutputs(List.of(output));
        return dataflow;
    }

    /** Stores the dataflow and exposes a version of it. */
    public static ValidationResults addAndExpose(DataflowVersionDefinition dataflow) throws Exception {
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        manager.addDataflow(dataflow);
        // The stored dataflow is committed as version v1 with an empty comment. Exposing that
        // version id returns validation results; a failed exposure does not throw.
        String versionId = bean(VersionConfigurationManager.class).commit(manager.getDataflow(dataflow.getName()), "v1", "");
        return manager.expose(versionId);
    }

    private static List<String> messages(ValidationResults results) {
        // Collects only the error messages, so a test can check one message among several or
        // compare the whole list.
        return results.getErrors().stream().map(ValidationError::getMessage).collect(Collectors.toList());
    }

    @Test
    public void validation() throws Exception {
        registerStageTypes();
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        // A reader, passer, writer chain with every port connected validates cleanly; the results'
        // toString is the failure message.
        assertTrue(manager.validateDataflow(job("Valid Job", "passer")).toString(), manager.validateDataflow(job("Valid Job", "passer")).isSuccess());
        // A dataflow with no stages yields exactly one error message and no others.
        assertEquals(List.of("No stages have been added"), messages(manager.validateDataflow(dataflow("Empty", DataflowType.Job))));

        DataflowVersionDefinition unconnected = job("Unconnected", "passer");
        // Clearing the writer's input channel leaves that port unconnected, and the message names
        // both the port and the stage label.
        unconnected.getStages().stream().filter(s -> s.getLabel().equals("Write")).findFirst().orElseThrow()
                .getInputPorts().get(0).setChannel(null);
        assertTrue(messages(manager.validateDataflow(unconnected)).contains("Input Port (in) on stage (Write) is unconnected"));

        DataflowVersionDefinition mismatch = job("Mismatch", "passer");
        // The definition's port is renamed to input while the registered passer port is in, so
        // validation reports the mismatch.
        mismatch.getStages().stream().filter(s -> s.getLabel().equals("Middle")).findFirst().orElseThrow()
                .getInputPorts().get(0).setPortName("input");
        assertTrue(messages(manager.validateDataflow(mismatch)).contains("[Middle] Input port name [input] does not match stage port name [in]."));

        DataflowVersionDefinition extra = job("Extra Port", "passer");
        DataflowOutputPortDefinition extraPort = new DataflowOutputPortDefinition();
        extraPort.setPortId("Middle.more");
        extraPort.setPortName("more");
        extra.getStages().stream().filter(s -> s.getLabel().equals("Middle")).findFirst().orElseThrow()
                .getOutputPorts().add(extraPort);
        // Two output ports on the definition against one on the stage type gives this message; the
        // text has two spaces after "correct.".
        assertTrue(messages(manager.validateDataflow(extra)).contains(
                "[Middle] Number of output ports not correct.  Definition has 2 ports defined, but stage has 1 ports"));

        DataflowVersionDefinition duplicate = job("Duplicate", "passer");
        // All three stages share one label, and an error is reported under that label.
        duplicate.getStages().forEach(s -> s.setLabel("Same"));
        assertTrue(manager.validateDataflow(duplicate).getErrors().stream().anyMatch(e -> e.getName().equals("Same")));

        ValidationResults undeployed = manager.validateDataflow(job("Undeployed", "no-such-stage"));
        // An unregistered middle type is reported by the stage's label, Middle, not by its type
        // name, and it is the only error.
        assertEquals(List.of("Unable to find stage: Middle"), messages(undeployed));

        DataflowVersionDefinition broken = job("Broken Mapping", "passer");
        ColumnMappingFieldTransformerDefinition mapping = new ColumnMappingFieldTransformerDefinition();
        // The mapping settings are malformed XML. Validation reports this as one error of type
        // Exception rather than throwing.
        mapping.setSettings("<column_mappings><unclosed>");
        // Which channel receives the mapping is left to the set's iteration order; either one
        // produces the same result.
        broken.getChannels().iterator().next().setFieldTransformers(List.of(mapping));
        ValidationResults exception = manager.validateDataflow(broken);
        assertEquals(1, exception.getErrors().size());
        assertEquals("Exception", exception.getErrors().get(0).getType().toString());
    }

    @Test
    public void exposeUnexposeAndDependencies() throws Exception {
        registerStageTypes();
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        ExposureConfigurationManager exposures = bean(ExposureConfigurationManager.class);

        // A subflow with no stages fails validation at exposure and stays unexposed.
        assertFalse(addAndExpose(dataflow("Nothing Inside", DataflowType.Subflow)).isSuccess());
        assertFalse(manager.isDataFlowExposed("Nothing Inside"));

        assertTrue(addAndExpose(subflow("Lookup Sub")).isSuccess());
        assertTrue(manager.isDataFlowExposed("Lookup Sub"));
        assertTrue(exposures.listExposedEntityDescriptors(EntityType.Dataflow).stream().anyMatch(d -> d.getEntityId().equals("Lookup Sub")));
        // Exposing the subflow also lists it among exposed dataflows and registers a stage under
        // its name.
        assertNotNull(stages.getStage("Lookup Sub"));

        DataflowVersionDefinition user = job("Uses Lookup", "Lookup Sub");
        // The job's middle stage type is the subflow's name, which validates now that the subflow
        // is exposed as a stage.
        assertTrue(manager.validateDataflow(user).toString(), manager.validateDataflow(user).isSuccess());
        DataflowReportDefinition report = new DataflowReportDefinition();
        report.setReportId("Monthly");
        report.setReportTemplateName("monthly-summary");
        user.setReports(Set.of(report));
        manager.addDataflow(user);
        // Without the transitive flag, only Lookup Sub holds a passer stage directly. With it,
        // Uses Lookup is added too, because it reaches passer through the Lookup Sub stage.
        assertEquals(Set.of("Lookup Sub"), manager.getConnectedDataflowsByStage("passer", false));
        assertEquals(Set.of("Lookup Sub", "Uses Lookup"), manager.getConnectedDataflowsByStage("passer", true));
        // The job is found through the report template name set on its report definition.
        assertEquals(Set.of("Uses Lookup"), manager.getConnectedDataflowsByReportTemplate("monthly-summary"));

        // Unpublishing the dataflows connected to passer unexposes Lookup Sub, and its stage and
        // exposure descriptor disappear; the returned collection is empty here.
        assertTrue(manager.unpublishConnectedDataflows("passer").isEmpty());
        assertFalse(manager.isDataFlowExposed("Lookup Sub"));
        assertNull(stages.getStage("Lookup Sub"));
        assertTrue(exposures.listExposedEntityDescriptors(EntityType.Dataflow).stream().noneMatch(d -> d.getEntityId().equals("Lookup Sub")));
    }

    @Test
    public void deletingAnExposedJobRunsItsCleanups() throws Exception {
        registerStageTypes();
        DataflowConfigurationManager manager = bean(DataflowConfigurationManager.class);
        AclConfigurationManager acl = bean(AclConfigurationManager.class);
        assertTrue(addAndExpose(job("Nightly Copy", "passer")).isSuccess());
        // Exposing a job adds an ACL entity with the job's name under Platform.Job.
        assertTrue(acl.getEntities("Platform.Job").stream().map(ControlledEntity::getId).anyMatch("Nightly Copy"::equals));

        // Deleting the exposed job also removes its exposure and its ACL entities under both
        // Platform.Job and Platform.Dataflow.
        manager.deleteDataflow("Nightly Copy");
        assertFalse(manager.dataflowExists("Nightly Copy"));
        assertFalse(manager.isDataFlowExposed("Nightly Copy"));
        assertTrue(acl.getEntities("Platform.Job").stream().map(ControlledEntity::getId).noneMatch("Nightly Copy"::equals));
        assertTrue(acl.getEntities("Platform.Dataflow").stream().map(ControlledEntity::getId).noneMatch("Nightly Copy"::equals));
    }
}
