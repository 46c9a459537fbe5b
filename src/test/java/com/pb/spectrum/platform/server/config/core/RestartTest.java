/*
 * Writes a value into many configuration managers, some through JMX attributes and some through
 * beans called in process. It then restarts the context on the same data folder and port, and
 * checks that each value came back. Some steps after the restart undo what the test added: the
 * verifier flag, the task, the locale and the security context. This is because every later test
 * shares the same server.
 */
package com.pb.spectrum.platform.server.config.core;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.setting.SettingManager;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl.JdbcDataSourceConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.report.ReportConfigurationManager;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager;
import com.pb.spectrum.platform.server.config.core.notification.SmtpTransport;
import com.pb.spectrum.platform.server.config.core.task.TaskConfigurationManager;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataserver.DataServerConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManagerImplTest;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowExposureTest;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.folder.FolderConfigurationManager;
import com.pb.spectrum.platform.server.config.core.license.LicenseConfigurationManager;
import com.pb.spectrum.productsdk.api.separator.Separator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;

import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

public class RestartTest {

    @Test
    public void configurationSurvivesRestart() throws Exception {
        // Each JMX write made before the restart has a matching read after it, from the same
        // manager and attribute.
        jmx().setAttribute(manager("HistoryConfigurationManager"), new Attribute("DefaultMaxExportedRows", 4321));
        jmx().setAttribute(manager("SocketGatewayConfigurationManager"), new Attribute("Backlog", 17));
        jmx().setAttribute(manager("MonitorConfigurationManager"), new Attribute("PreviewTrackingEnabled", true));
        // The setting is stored per user, application and key, and is found again with the same
        // three parts.
        bean(SettingManager.class).persist("carol", "designer", "theme", "dark");
        Separator semicolon = new Separator();
        semicolon.setName("Semicolon");
        semicolon.setValue("3B");
        // The separator is stored under the field kind and read back by its name, Semicolon,
        // comparing only the value string.
        bean(DataServerConfigurationManager.class).addSeparator("field", semicolon);
        jmx().setAttribute(manager("NoHostOpVerifierConfigurationManager"), new Attribute("NoHostOpVerifierConfiguration", false));
        bean(AccountConfigurationManager.class).addAccount(new UserAccount("kept", "keptpass"));
        // The mask 3 registered here is read back from getTypes after the restart.
        bean(AclConfigurationManager.class).registerType("Test.Kept", 3, false);
        // Transport id 2 is fetched after the restart, and its password is checked to show that
        // credentials persist as well as addresses.
        bean(NotificationConfigurationManager.class).saveTransport(new SmtpTransport("2", "Backup SMTP", "mail.local", 2525,
                "mailer", "mailpass", "server@example.com"));
        // The restart must schedule the task again, or getNextFireTime finds nothing; the task is
        // removed afterwards so it does not stay scheduled.
        GeneralTask task = bean(TaskConfigurationManager.class).addTask("kept-task", "system", "SCHEDULE", "LICENSE",
                "<scheduleCondition><cronExpression>0 0 5 * * ?</cronExpression></scheduleCondition>", "", true);
        // Keeps the folder id, so that the path lookup after the restart must find this folder and
        // not a newly made one.
        String folderId = bean(FolderConfigurationManager.class).addFolders(Arrays.asList("Kept", "Inner")).getID();
        // Captures the license XML for an exact comparison after the restart.
        String licenseXml = bean(LicenseConfigurationManager.class).getLicenseXML();
        // Sets the system user, so the import and exposure below run as that user; it stays set
        // until clearContext at the end.
        TestServer.asSystem();
        bean(DataflowConfigurationManager.class).importDataflow(DataflowConfigurationManagerImplTest.sample("Kept Flow"), false);
        // Registers the stage types before the subflow is exposed.
        DataflowExposureTest.registerStageTypes();
        // The exposure must succeed now, so that the stage check after the restart tests
        // persistence and not a failed exposure.
        assertTrue(DataflowExposureTest.addAndExpose(DataflowExposureTest.subflow("Kept Sub")).isSuccess());
        jmx().setAttribute(manager("ExpirationConfigurationManager"), new Attribute("DaysToExpire", 12));
        jmx().setAttribute(manager("ReportConfigurationManager"), new Attribute("ArchivePath", "kept/reports"));
        jmx().setAttribute(manager("ExpirationConfigurationManager"), new Attribute("SubjectTemplate", "Kept subject"));
        JdbcDataSourceConfigurationManagerImpl jdbc = bean(JdbcDataSourceConfigurationManagerImpl.class);
        // The ${database} placeholder in the URL matches the database option set on the connection
        // below. DB_CLOSE_DELAY=-1 keeps the H2 in-memory database open after its last connection
        // closes.
        jdbc.createDriver(new DataSourceDriver(null, "H2 Kept", "org.h2.Driver", "jdbc:h2:mem:${database};DB_CLOSE_DELAY=-1", false, List.of()));
        // Looks up the driver by name, so it must be created first.
        DataSourceConnection keptConnection = new DataSourceConnection(null, "Kept Orders", jdbc.getDriverByName("H2 Kept"));
        keptConnection.setOptions(Map.of("database", "kept", "user", "sa", "password", ""));
        jdbc.createConnection(keptConnection);
        // Saves the current locale, so it can be put back after the conversion check.
        String locale = (String) jmx().getAttribute(manager("ConversionConfigurationManager"), "LocaleValue");
        // After the restart, this locale must still make "1,5" convert to 1.5.
        jmx().setAttribute(manager("ConversionConfigurationManager"), new Attribute("LocaleValue", "DE|de|"));
        Path template = Files.createTempFile("kept", ".jrxml");
        try (InputStream in = getClass().getResourceAsStream("/report/customer-summary.jrxml")) {
            // Copies the bundled template with its title changed, so the report found after the
            // restart is this deployed copy.
            Files.writeString(template, new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("Customer Summary", "Kept Summary"));
        }
        bean(ReportConfigurationManager.class).deployReportTemplate(template.toUri().toURL());

        // Closes the JMX connector as well, so the next jmx call connects to the new context.
        TestServer.restart();

        assertEquals(4321, jmx().getAttribute(manager("HistoryConfigurationManager"), "DefaultMaxExportedRows"));
        assertEquals(17, jmx().getAttribute(manager("SocketGatewayConfigurationManager"), "Backlog"));
        assertEquals(true, jmx().getAttribute(manager("MonitorConfigurationManager"), "PreviewTrackingEnabled"));
        assertEquals("dark", bean(SettingManager.class).find("carol", "designer", "theme").getValue());
        assertEquals("3B", bean(DataServerConfigurationManager.class).getSeparator("field", "Semicolon").getValue());
        assertEquals(false, jmx().getAttribute(manager("NoHostOpVerifierConfigurationManager"), "NoHostOpVerifierConfiguration"));
        // Switches the verifier back on once its stored value has been checked.
        jmx().setAttribute(manager("NoHostOpVerifierConfigurationManager"), new Attribute("NoHostOpVerifierConfiguration", true));
        assertEquals("kept", bean(AccountConfigurationManager.class).getAccount("kept").getName());
        assertEquals(3, (int) bean(AclConfigurationManager.class).getTypes().get("Test.Kept"));
        assertEquals("mailpass", ((SmtpTransport) bean(NotificationConfigurationManager.class).getTransport("2")).getPassword());
        assertNotNull(bean(SchedulerManager.class).getNextFireTime(task));
        // Removes the task only after its next fire time has been checked.
        bean(TaskConfigurationManager.class).removeTask(task.getId());
        assertEquals(folderId, bean(FolderConfigurationManager.class).findFolderByPath(Arrays.asList("Kept", "Inner")).getID());
        assertEquals(licenseXml, bean(LicenseConfigurationManager.class).getLicenseXML());
        // The imported flow must come back with both of its stages.
        assertEquals(2, bean(DataflowConfigurationManager.class).getDataflow("Kept Flow").getStages().size());
        // The exposed subflow is registered as a stage again at start.
        assertNotNull(bean(StageConfigurationManager.class).getStage("Kept Sub"));
        assertEquals(12, jmx().getAttribute(manager("ExpirationConfigurationManager"), "DaysToExpire"));
        assertEquals("kept/reports", jmx().getAttribute(manager("ReportConfigurationManager"), "ArchivePath"));
        assertEquals("Kept subject", jmx().getAttribute(manager("ExpirationConfigurationManager"), "SubjectTemplate"));
        // Passes only if the driver and the connection options both survived, since the connection
        // must open without throwing.
        bean(JdbcDataSourceConfigurationManagerImpl.class).testConnection(
                bean(JdbcDataSourceConfigurationManagerImpl.class).getConnectionByName("Kept Orders"));
        // The comma is read as the decimal mark only if the locale set before the restart was
        // kept.
        assertEquals(1.5, bean(ConversionConfigurationManager.class).convert("1,5", Double.class, null, null));
        // Puts back the locale read before the test changed it.
        jmx().setAttribute(manager("ConversionConfigurationManager"), new Attribute("LocaleValue", locale));
        assertNotNull(bean(ReportConfigurationManager.class).getReportTemplate("Kept Summary"));
        // Removes the system user set by asSystem, so code that runs later on this thread starts
        // unauthenticated.
        SecurityContextHolder.clearContext();
    }
}
