package com.pb.spectrum.platform.server.config.core.license;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.persistence.EntityManagerFactory;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.PlatformMapping;
import com.pb.spectrum.platform.server.config.core.task.TaskConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.license.LicenseRuntimePublisher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;

import javax.management.MBeanException;
import javax.management.ObjectName;

import org.junit.Test;

public class LicenseConfigurationManagerImplTest {

    @Test
    public void licenseIsCreatedAndStoredEncrypted() throws Exception {
        ObjectName licenses = manager("LicenseConfigurationManager");
        License license = (License) jmx().getAttribute(licenses, "License");
        assertEquals("License Manager - Auto-generated license", license.getName());
        assertTrue(license.getModules().isEmpty());
        String xml = (String) jmx().getAttribute(licenses, "LicenseXML");
        assertTrue(xml, xml.contains("<name>License Manager - Auto-generated license</name>"));
        assertTrue(((PlatformMapping) jmx().getAttribute(licenses, "PlatformMapping")).getModules().isEmpty());
        assertNotNull(jmx().getAttribute(licenses, "LastUpdate"));

        // Reads the raw license property of the platform_LicenseConfiguration node with a Cypher
        // query, taking the first row.
        String stored = bean(EntityManagerFactory.class).getDatabase().executeTransactionally(
                "MATCH (n:platform_LicenseConfiguration) RETURN n.license AS license", Map.of(),
                result -> (String) result.next().get("license"));
        // The stored value is encrypted XML, so the plain license name must not appear in it.
        assertTrue(stored.startsWith("<EncryptedData"));
        assertFalse(stored.contains("Auto-generated"));
    }

    @Test
    public void disablingAnUnknownFeatureFails() throws Exception {
        // Over JMX, the manager's exception arrives wrapped in an MBeanException whose cause is
        // the original exception.
        MBeanException e = assertThrows(MBeanException.class, () -> jmx().invoke(manager("LicenseConfigurationManager"),
                "disableFeature", new Object[] {"no-such-feature"}, new String[] {String.class.getName()}));
        assertTrue(e.getCause() instanceof LicenseConfigurationException);
    }

    @Test
    public void unverifiableKeysAreRefused() throws Exception {
        LicenseConfigurationManager licenses = bean(LicenseConfigurationManager.class);
        // Kept to show that neither the refused key nor the broken file changes the license.
        String before = licenses.getLicenseXML();
        Path folder = Files.createTempDirectory("keys");
        // A document holding only an empty XML-signature element, which is refused with a message
        // saying its certificate is not part of this build.
        Path signed = Files.writeString(folder.resolve("signed.key"),
                "<note><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"/></note>");
        String refused = assertThrows(LicenseConfigurationException.class, () -> licenses.deployLicenseKey(signed.toUri().toURL())).getMessage();
        assertTrue(refused, refused.contains("certificate is not part of this build"));

        // A file dropped into the import folder that is no key at all goes to the error folder.
        File imports = new File(System.getProperty("config.import.dir"));
        Files.write(imports.toPath().resolve("broken.key"), new byte[] {0, 1, 2, 3});
        File failed = new File(imports, "error/license-keys/broken.key");
        // The import is picked up asynchronously, so the test polls until the file appears under
        // error/license-keys, then checks that it left the import folder.
        assertTrue(eventually(failed::exists));
        assertFalse(new File(imports, "broken.key").exists());
        assertEquals(before, licenses.getLicenseXML());
    }

    @Test
    public void updateTaskUpdatesTheLicense() throws Exception {
        // Captured first so that a later LastUpdate proves the task ran.
        Date before = (Date) jmx().getAttribute(manager("LicenseConfigurationManager"), "LastUpdate");
        TaskConfigurationManager tasks = bean(TaskConfigurationManager.class);
        // The cron expression fires every second, so the LICENSE task runs within the polling
        // window.
        GeneralTask task = tasks.addTask("license-update-test", "system", "SCHEDULE", "LICENSE",
                "<scheduleCondition><cronExpression>* * * * * ?</cronExpression></scheduleCondition>", "", true);
        try {
            // Polls until LastUpdate is after the earlier value; the runtime publisher must then
            // hold a license.
            assertTrue(eventually(() -> ((Date) jmx().getAttribute(manager("LicenseConfigurationManager"), "LastUpdate")).after(before)));
            assertNotNull(bean(LicenseRuntimePublisher.class).getLicense());
        } finally {
            tasks.removeTask(task.getId());
        }
    }
}
