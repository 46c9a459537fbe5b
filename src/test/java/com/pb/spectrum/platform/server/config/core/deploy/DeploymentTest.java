/*
 * Checks that files placed in the server's watched folders deploy and undeploy content. The demo
 * CAR folder under config.modules.dir is copied in and deleted, and its effects show up only some
 * time later, so checks on them poll with eventually. Dataflow files written to config.import.dir
 * are imported once the stages they use exist, and WAR files in config.webapps.dir are found by an
 * explicit scan. The CAR folder persists between tests, so each test copies it in or removes it as
 * needed, and logout clears after every test the security context that asSystem sets.
 */
package com.pb.spectrum.platform.server.config.core.deploy;

import static com.pb.spectrum.platform.server.config.core.TestServer.asSystem;
import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManagerImplTest.sample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.common.validation.ValidationError;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.application.ApplicationConfigurationProviderImpl;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowExposureTest;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.DataflowConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.deploy.car.DemoCar;
import com.pb.spectrum.platform.server.config.core.metadata.entity.impl.EntityTypeConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;
import com.pb.spectrum.platform.server.config.core.service.ServiceConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.type.impl.TypeConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.webview.impl.WebViewConfigurationManagerImpl;
import com.pb.spectrum.platform.server.common.servlet.jetty.WARDeployer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

/** Component archives from the modules folder, dataflow files from the import folder, web archives. */
public class DeploymentTest {

    @After
    public void logout() {
        SecurityContextHolder.clearContext();
    }

    /** Copies the test CAR into the modules folder and waits until its stage is registered. */
    static void deployDemoCar() throws Exception {
        // The returned manager is not used; the bean is only obtained before the folder is copied.
        bean(StageConfigurationManager.class);
        Path car = demoCar();
        // Copies only when the folder is absent, since an earlier test may have left the CAR
        // deployed.
        if (!Files.exists(car)) {
            FileUtils.copyDirectory(new File(DeploymentTest.class.getResource("/car/demo").toURI()), car.toFile());
        }
        // Registration follows the copy after a delay, so this waits for DemoStage to appear.
        assertTrue(eventually(() -> bean(StageConfigurationManager.class).getStage("DemoStage") != null));
    }

    private static Path demoCar() {
        return Path.of(System.getProperty("config.modules.dir")).resolve("demo");
    }

    @Test
    public void carDeploymentRegistersItsPartsAndRemovalUndoesIt() throws Exception {
        deployDemoCar();
        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        assertEquals("demo", stages.getStage("DemoStage").getCarName());
        // The component stage's schema must hold the Cities table as its first key.
        assertEquals("Cities", stages.getStage("DemoComponentStage").getSchema().getTables().keySet().iterator().next());
        ServiceConfigurationManager services = bean(ServiceConfigurationManager.class);
        assertTrue(eventually(() -> services.listServices().stream().anyMatch(s -> s.getName().equals("DemoStage"))));
        assertTrue(bean(ProcessFlowConfigurationManager.class).getActivities().stream().anyMatch(a -> a.getName().equals("DemoActivity")));
        // TemplateNames is a JMX attribute of the dataflow manager; the CAR's dataflow template
        // must be listed there.
        assertTrue(((Collection<?>) jmx().getAttribute(manager("DataflowConfigurationManager"), "TemplateNames")).contains("Demo Template"));
        assertNotNull(bean(EntityTypeConfigurationManagerImpl.class).getEntityType("DemoCity"));
        // Both resource connections of the CAR must be registered, compared by connection name as
        // a set.
        assertTrue(((Collection<?>) jmx().invoke(manager("ResourceConnectionConfigurationManager"), "getRegisteredResourceConnections",
                new Object[0], new String[0])).stream().map(d -> ((ResourceConnectionDescriptor) d).getConnectionName())
                .collect(java.util.stream.Collectors.toSet()).containsAll(List.of("Demo Connection", "Demo File Server")));
        assertNotNull(bean(ReportConfigurationManager.class).getReportTemplate("Demo Summary"));
        WebViewConfigurationManagerImpl views = bean(WebViewConfigurationManagerImpl.class);
        assertTrue(views.listCarViewResources().stream().anyMatch(r -> r.getProductGroup().equals("Demo Group")));

        // Deleting the folder undeploys the CAR; both its stages and the service for DemoStage
        // must go.
        FileUtils.deleteDirectory(demoCar().toFile());
        assertTrue(eventually(() -> stages.getStage("DemoStage") == null && stages.getStage("DemoComponentStage") == null));
        assertTrue(eventually(() -> services.listServices().stream().noneMatch(s -> s.getName().equals("DemoStage"))));
    }

    @Test
    public void complexTypesOfACarBecomeFieldTypesAndConversionOptions() throws Exception {
        deployDemoCar();
        // The CAR's type named demoPoint must map to DemoCar.Point, and its precision must become
        // the conversion option type_converter.demoPoint.precision with value "3".
        assertEquals(DemoCar.Point.class, bean(TypeConfigurationManagerImpl.class).getTypeClass("demoPoint"));
        assertEquals("3", bean(ConversionConfigurationManager.class).getConversionConfiguration().getOptions()
                .get("type_converter.demoPoint.precision"));
    }

    @Test
    public void stageSettingsAreValidatedThroughTheCarSettingsClass() throws Exception {
        DataflowExposureTest.registerStageTypes();
        deployDemoCar();
        // The job's Write stage is switched to DemoStage, so its settings are checked by the CAR's
        // settings class, and the expected error must be among the validation messages.
        DataflowVersionDefinition job = DataflowExposureTest.job("Demo Settings", "passer");
        job.getStages().stream().filter(s -> s.getLabel().equals("Write")).findFirst().orElseThrow().setStageName("DemoStage");
        List<String> errors = bean(DataflowConfigurationManager.class).validateDataflow(job).getErrors().stream()
                .map(ValidationError::getMessage).collect(java.util.stream.Collectors.toList());
        assertTrue(errors.toString(), errors.contains("A file path is required"));
    }

    @Test
    public void dataflowFilesAreImportedOnceTheirStagesExist() throws Exception {
        // Runs as the system user; the context is cleared after the test.
        asSystem();
        DataflowExposureTest.registerStageTypes();
        // DemoStage is removed first so the two dataflows that need it have to wait.
        FileUtils.deleteDirectory(demoCar().toFile());
        assertTrue(eventually(() -> bean(StageConfigurationManager.class).getStage("DemoStage") == null));
        Path imports = Path.of(System.getProperty("config.import.dir"));
        // The plain sample needs no CAR stage and is imported without waiting.
        Files.writeString(imports.resolve("plain.df"), sample("Plain Import"));
        // Both wait for DemoStage; the refused one does not stop the good one, whichever is tried first.
        Files.writeString(imports.resolve("refused.df"), waiting("Refused Import").replace("<port_name>in<", "<port_name>nowhere<"));
        Files.writeString(imports.resolve("waiting.df"), waiting("Waiting Import"));
        // Unparsable content; this file must land directly in error/, whereas the refused dataflow
        // lands in error/dataflow/.
        Files.writeString(imports.resolve("bad.df"), "<dataflow");
        DataflowConfigurationManager dataflows = bean(DataflowConfigurationManager.class);
        assertTrue(eventually(() -> dataflows.dataflowExists("Plain Import")));
        // Each unmet dependency is listed as the dataflow name, "->", then the missing stage name.
        assertTrue(eventually(() -> unsatisfied().contains("Waiting Import->DemoStage")));
        assertTrue(eventually(() -> Files.exists(imports.resolve("error").resolve("bad.df"))));

        // Once DemoStage appears both waiting files are tried: the good one is archived under
        // archive/dataflow and is exposed, and the one naming port "nowhere" goes to
        // error/dataflow.
        deployDemoCar();
        assertTrue(eventually(() -> Files.exists(imports.resolve("archive/dataflow/waiting.df"))));
        assertTrue(bean(DataflowConfigurationManagerImpl.class).isDataFlowExposed("Waiting Import"));
        assertTrue(eventually(() -> Files.exists(imports.resolve("error/dataflow/refused.df"))));

        // Once imported, a dataflow no longer waits, even when its stage goes again.
        FileUtils.deleteDirectory(demoCar().toFile());
        assertTrue(eventually(() -> bean(StageConfigurationManager.class).getStage("DemoStage") == null));
        // Checked once, not polled: the list must already be empty when the stage is gone.
        assertTrue(unsatisfied().toString(), unsatisfied().isEmpty());
    }

    /** The sample as an exposed dataflow that waits for the CAR's DemoStage. */
    private static String waiting(String name) throws Exception {
        // The (?s) flag lets ".*" span lines, so everything from <inputs> through </outputs> is
        // removed; exposure_state 0 becomes 1, and the stage names source and sink become reader
        // and DemoStage.
        return sample(name).replaceAll("(?s)<inputs>.*</outputs>", "")
                .replace("<exposure_state>0", "<exposure_state>1").replace(">source<", ">reader<").replace(">sink<", ">DemoStage<");
    }

    private static List<?> unsatisfied() throws Exception {
        // Read as the UnsatisfiedDependencies attribute of the DataflowImportController JMX bean.
        return (List<?>) jmx().getAttribute(manager("DataflowImportController"), "UnsatisfiedDependencies");
    }

    @Test
    public void warDeploymentRegistersTheApplicationAndItsWebView() throws Exception {
        // Writes a minimal WAR whose web.xml names the application through the applicationName
        // context parameter and whose webview.json gives the product name; scan() then registers
        // it without waiting.
        WARDeployer wars = bean(WARDeployer.class);
        Path war = Path.of(System.getProperty("config.webapps.dir")).resolve("views.war");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(war))) {
            out.putNextEntry(new JarEntry("WEB-INF/web.xml"));
            out.write(("<web-app><context-param><param-name>applicationName</param-name>"
                    + "<param-value>Demo Views</param-value></context-param></web-app>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("META-INF/webview.json"));
            out.write("{\"productName\": \"War Group\"}".getBytes(StandardCharsets.UTF_8));
        }
        wars.scan();
        ApplicationConfigurationProviderImpl applications = bean(ApplicationConfigurationProviderImpl.class);
        // The application URI follows the file name: views.war is served at /views.
        assertTrue(applications.list().stream().anyMatch(a -> a.getName().equals("Demo Views") && a.getUri().equals("/views")));
        assertTrue(bean(WebViewConfigurationManagerImpl.class).getProductViews().stream()
                .anyMatch(v -> v.getName().equals("War Group")));

        // Deleting the file and scanning again must remove the application.
        Files.delete(war);
        wars.scan();
        assertTrue(applications.list().stream().noneMatch(a -> a.getName().equals("Demo Views")));
    }
}
