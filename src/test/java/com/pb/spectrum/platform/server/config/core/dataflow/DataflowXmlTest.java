/*
 * Checks that dataflow definitions survive conversion to and from XML. A dataflow is built in
 * memory from the helpers, written by ImportDataflowDefinitionMarshaller, read back through the
 * server's DataflowUnmarshallerAdapter and then compared part by part. A copy also goes through
 * the server's JMX import and export. Sample files of older schema versions are read from the
 * /dataflow/ test resources with a variable map, one of them with the adapter's forced FTP
 * override switched on. Malformed documents are checked for the exception type they raise, and
 * connections() reduces the wiring to label pairs so that checks do not depend on port ids.
 */
package com.pb.spectrum.platform.server.config.core.dataflow;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.cdq.util.xml.MarshallerException;
import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.platform.server.common.api.transformer.FieldTransformerDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowChannelDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOption;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportInputDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.EventType;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.StageTarget;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowUnmarshallerAdapter;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.ImportDataflowDefinitionMarshaller;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.Test;

public class DataflowXmlTest {

    /**
     * Only the id is set; stages that receive the same channel object are linked, and
     * connections() matches channels by this id.
     */
    private static DataflowChannelDefinition channel(String id) {
        DataflowChannelDefinition channel = new DataflowChannelDefinition();
        channel.setChannelId(id);
        return channel;
    }

    /**
     * Builds a stage with one input port reading from in and one output port writing to out, so
     * passing one channel as a stage's out and another stage's in joins them. Port ids derive from
     * the stage id, e.g. "Clean" gives "Clean.in" and "Clean.out", and the label is the id plus "
     * label". The options map is a HashMap copy of an immutable Map.of.
     */
    private static DataflowStageDefinition stage(String id, String name, DataflowChannelDefinition in, DataflowChannelDefinition out) {
        DataflowStageDefinition stage = new DataflowStageDefinition();
        stage.setStageId(id);
        stage.setStageName(name);
        stage.setStageVersion("1.0");
        stage.setLabel(id + " label");
        stage.setSettings("<settings><mode>fast</mode></settings>");
        stage.setOptions(new HashMap<>(Map.of("threshold", "7")));
        DataflowInputPortDefinition input = new DataflowInputPortDefinition();
        input.setPortId(id + ".in");
        input.setPortName("input");
        input.setLabel("In");
        input.setChannel(in);
        stage.setInputPorts(List.of(input));
        DataflowOutputPortDefinition output = new DataflowOutputPortDefinition();
        output.setPortId(id + ".out");
        output.setPortName("output");
        output.setLabel("Out");
        output.setChannel(out);
        stage.setOutputPorts(List.of(output));
        return stage;
    }

    /**
     * Opens the named file under /dataflow/ on the test classpath and unmarshals it with vars as
     * the variable values; the tests also pass null here. The stream is closed whether
     * unmarshalling returns or throws.
     */
    private static ImportedDataflow read(String sample, Map<String, String> vars) throws Exception {
        try (InputStream in = DataflowXmlTest.class.getResourceAsStream("/dataflow/" + sample)) {
            return bean(DataflowUnmarshallerAdapter.class).unmarshal(in, vars);
        }
    }

    /** The stage names connected by each channel, from output port to input port. */
    private static Set<String> connections(DataflowVersionDefinition dataflow) {
        // Every output port is compared with every input port of every stage, so one channel
        // shared by an output and two inputs yields two entries, and a stage feeding itself yields
        // "X label -> X label".
        Set<String> connections = new HashSet<>();
        for (DataflowStageDefinition from : dataflow.getStages()) {
            for (DataflowOutputPortDefinition out : from.getOutputPorts()) {
                for (DataflowStageDefinition to : dataflow.getStages()) {
                    for (DataflowInputPortDefinition in : to.getInputPorts()) {
                        // Ports with no channel are skipped rather than failing on getChannelId.
                        if (out.getChannel() != null && in.getChannel() != null
                                && out.getChannel().getChannelId().equals(in.getChannel().getChannelId())) {
                            connections.add(from.getLabel() + " -> " + to.getLabel());
                        }
                    }
                }
            }
        }
        return connections;
    }

    /**
     * Wires a small job: the dataflow input writes to Channel1, Clean reads Channel1 and writes
     * Channel2, Audit reads Channel2 and writes Channel3, and the dataflow output reads Channel3.
     * Only Channel2 joins two stages, so the expected wiring after the round trip is the single
     * pair "Clean label -> Audit label".
     */
    @Test
    public void writtenDataflowReadsBackEqual() throws Exception {
        DataflowChannelDefinition first = channel("Channel1");
        DataflowChannelDefinition second = channel("Channel2");
        DataflowChannelDefinition third = channel("Channel3");
        FieldTransformerDefinition rename = new FieldTransformerDefinition();
        rename.setName("columnMapping");
        rename.setSettings("<column_mappings/>");
        // The field transformer sits on the channel between the two stages, so the channel
        // comparison below also covers its name and settings.
        second.setFieldTransformers(List.of(rename));
        DataflowStageDefinition clean = stage("Clean", "cleaner", first, second);
        DataflowStageDefinition audit = stage("Audit", "auditor", second, third);

        DataflowVersionDefinition dataflow = new DataflowVersionDefinition();
        dataflow.setName("Copy Customers");
        dataflow.setVersion("3");
        dataflow.setType(DataflowType.Job);
        // Stages are held in a set, so the comparison after reading back does not depend on their
        // order.
        dataflow.setStages(new HashSet<>(List.of(clean, audit)));
        DataflowInputDefinition input = new DataflowInputDefinition();
        input.setDataflowInputId("CustomersIn");
        input.setLabel("Customers");
        input.setOutputPort(port("CustomersIn.out", first));
        FieldDefinition name = new FieldDefinition();
        name.setName("Name");
        name.setRequired(true);
        // The schema object is used without being set first, so a new DataflowInputDefinition
        // already carries one.
        input.getSchema().setFields(List.of(name));
        dataflow.setInputs(List.of(input));
        DataflowOutputDefinition output = new DataflowOutputDefinition();
        output.setDataflowOutputId("CustomersOut");
        output.setLabel("Cleaned");
        DataflowInputPortDefinition outputPort = new DataflowInputPortDefinition();
        outputPort.setPortId("CustomersOut.in");
        outputPort.setPortName("input");
        outputPort.setLabel("In");
        outputPort.setChannel(third);
        output.setInputPort(outputPort);
        dataflow.setOutputs(List.of(output));

        DataflowOption option = new DataflowOption();
        option.setOption(new Option("threshold", "integer", "Threshold", "Rows per batch"));
        option.getOption().setLegalValues(List.of(new LegalValue("7", "Seven", "seven"), new LegalValue("9", "Nine", "nine")));
        StageTarget target = new StageTarget();
        // The target names the Clean stage's id and the "threshold" key that stage() puts into
        // every stage's options.
        target.setStageId("Clean");
        target.setOptionName("threshold");
        option.setTargets(List.of(target));
        dataflow.setOptions(Set.of(option));

        DataflowReportDefinition report = new DataflowReportDefinition();
        report.setReportId("Summary");
        report.setLabel("Summary");
        report.setReportTemplateName("summary");
        report.setOutputFormat("pdf");
        report.setTablespaceId("reports");
        report.setDataSourceConnectionName("warehouse");
        DataflowReportInputDefinition reportInput = new DataflowReportInputDefinition();
        reportInput.setName("rows");
        // The report input refers to the Audit stage object itself, so the report reads back equal
        // only if that stage is restored with the same content.
        reportInput.setDataflowStageDefinition(audit);
        report.setReportInputs(Set.of(reportInput));
        dataflow.setReports(Set.of(report));

        NotificationDefinition notification = new NotificationDefinition();
        notification.setId("OnFailure");
        EventType failed = new EventType();
        failed.setName("failed");
        notification.setEventTypes(List.of(failed));
        notification.setSubjectTemplate("Copy failed");
        notification.setMessageTemplate("See the log.");
        notification.setDestinations(List.of("ops@example.com"));
        dataflow.setNotifications(List.of(notification));

        // The first constructor argument is the exposed flag, checked below with isExposed; the
        // written XML must carry schema version 9.0.
        String xml = new ImportDataflowDefinitionMarshaller().marshall(new ImportedDataflow(true, dataflow));
        assertTrue(xml, xml.contains("schema_version=\"9.0\""));
        // Reads the string form back with no variable map.
        ImportedDataflow read = bean(DataflowUnmarshallerAdapter.class).unmarshal(xml, null);

        DataflowVersionDefinition back = read.getDataflow();
        assertTrue(read.isExposed());
        assertEquals("Copy Customers", back.getName());
        assertEquals(DataflowType.Job, back.getType());
        assertEquals(dataflow.getStages(), back.getStages());
        assertEquals(dataflow.getChannels(), back.getChannels());
        assertEquals(Set.of("Clean label -> Audit label"), connections(back));
        assertEquals(dataflow.getInputs(), back.getInputs());
        assertEquals(dataflow.getOutputs(), back.getOutputs());
        assertEquals(dataflow.getReports(), back.getReports());
        assertEquals(dataflow.getNotifications(), back.getNotifications());
        // Options are checked here only by label and targets; their legal values are checked after
        // the store round trip at the end.
        DataflowOption optionBack = back.getOptions().iterator().next();
        assertEquals("Threshold", optionBack.getOption().getLabel());
        assertEquals(List.of(target), optionBack.getTargets());

        // Imported into the store and exported again, options with legal values are kept.
        ObjectName dataflows = manager("DataflowConfigurationManager");
        // The name is changed before the second marshalling, and the export below looks the
        // dataflow up by this name.
        dataflow.setName("Kept Options");
        // importDataflow takes the XML and a boolean, passed with their JMX signature strings; the
        // copy is marshalled as not exposed.
        jmx().invoke(dataflows, "importDataflow", new Object[] {new ImportDataflowDefinitionMarshaller()
                .marshall(new ImportedDataflow(false, dataflow)), false}, new String[] {String.class.getName(), boolean.class.getName()});
        String exported = (String) jmx().invoke(dataflows, "exportDataflowByID", new Object[] {"Kept Options"}, new String[] {String.class.getName()});
        DataflowVersionDefinition stored = bean(DataflowUnmarshallerAdapter.class).unmarshal(exported, null).getDataflow();
        // The legal values 7 and 9, with their labels and descriptions, must come back from the
        // stored copy in the same order, since lists are compared.
        assertEquals(option.getOption().getLegalValues(), stored.getOptions().iterator().next().getOption().getLegalValues());
    }

    /**
     * Builds the output port of a dataflow input, writing into the given channel.
     */
    private static DataflowOutputPortDefinition port(String id, DataflowChannelDefinition channel) {
        DataflowOutputPortDefinition port = new DataflowOutputPortDefinition();
        port.setPortId(id);
        port.setPortName("output");
        port.setLabel("Out");
        port.setChannel(channel);
        return port;
    }

    /**
     * Each sample of schema 5.0 to 8.0 must read as a Job with a single link from Read Customers
     * to Write Customers; the version is the assertion message so a failure names the file.
     */
    @Test
    public void earlierFormatsAreRead() throws Exception {
        for (String version : List.of("5.0", "6.0", "7.0", "8.0")) {
            DataflowVersionDefinition dataflow = read("dataflow-" + version + ".xml", Map.of("dataDir", "data")).getDataflow();
            assertEquals(version, DataflowType.Job, dataflow.getType());
            assertEquals(version, Set.of("Read Customers -> Write Customers"), connections(dataflow));
        }
        // The 5.0 sample is read again without variables to find the first channel carrying a
        // field transformer; orElseThrow fails the test if no channel has one.
        DataflowChannelDefinition mapped = read("dataflow-5.0.xml", null).getDataflow().getChannels().stream()
                .filter(c -> !c.getFieldTransformers().isEmpty()).findFirst().orElseThrow();
        FieldTransformerDefinition transformer = mapped.getFieldTransformers().get(0);
        assertEquals("columnMapping", transformer.getName());
        // matches needs the whole string to fit and "." does not cross line breaks, so the
        // settings must start with the Name to CustomerName mapping and continue on one line.
        assertTrue(transformer.getSettings(), transformer.getSettings().matches(
                "<column_mappings><column_mapping><original_name>Name</original_name><new_name>CustomerName</new_name>.*"));
    }

    @Test
    public void variablesAndFtpOverride() throws Exception {
        DataflowUnmarshallerAdapter adapter = bean(DataflowUnmarshallerAdapter.class);
        // The flag is set on the adapter that read() fetches again through bean(), and the finally
        // block clears it even if reading fails, so later reads get the default.
        adapter.setForceFTPOverride(true);
        DataflowVersionDefinition dataflow;
        try {
            dataflow = read("dataflow-8.0.xml", Map.of("dataDir", "shared/in")).getDataflow();
        } finally {
            adapter.setForceFTPOverride(false);
        }
        Map<String, String> settings = new HashMap<>();
        // Settings are keyed by stage label; stages sharing a label would overwrite one another.
        dataflow.getStages().forEach(stage -> settings.put(stage.getLabel(), stage.getSettings()));
        // The dataDir value "shared/in" must appear in the reader's file path, and with the
        // override on the writer's protocol must be esfile.
        assertTrue(settings.toString(), settings.get("Read Customers").contains("shared/in/customers.csv"));
        assertTrue(settings.toString(), settings.get("Write Customers").contains("<protocol>esfile</protocol>"));
    }

    @Test
    public void invalidDataflowsAreRefused() throws Exception {
        DataflowUnmarshallerAdapter adapter = bean(DataflowUnmarshallerAdapter.class);
        // A document declaring schema version 4.0 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> adapter.unmarshal("<dataflow schema_version=\"4.0\" id=\"Old\"/>", null));
        // A 9.0 document with an element the format does not allow fails while the XML is
        // processed, reported as a MarshallerException whose cause is a SAXException.
        MarshallerException invalid = assertThrows(MarshallerException.class, () -> adapter.unmarshal(
                "<exportedDataflow schema_version=\"9.0\"><exposed>false</exposed><dataflow schema_version=\"9.0\">"
                        + "<unexpected/></dataflow></exportedDataflow>", null));
        assertTrue(String.valueOf(invalid.getCause()), invalid.getCause() instanceof org.xml.sax.SAXException);
    }
}
