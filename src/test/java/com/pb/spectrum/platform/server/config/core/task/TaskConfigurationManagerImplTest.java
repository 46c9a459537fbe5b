/*
 * Checks scheduled tasks through the TaskManagerService MBean and the TaskConfigurationManager
 * bean. add creates a task over JMX, with its cron expression wrapped by schedule in the condition
 * XML. The first test reads, reschedules, disables, enables and removes such a task. Two tests use
 * a schedule firing every second to run real work. One is a backup whose dump must appear in the
 * backup directory; the other is a certificate check whose log lines are captured with a logback
 * ListAppender. keystore builds the PKCS12 files for that check with the JDK keytool.
 */
package com.pb.spectrum.platform.server.config.core.task;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.config.api.task.TaskConfigurationException;
import com.pb.spectrum.platform.server.config.core.expiration.impl.CertificateExpirationConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.task.impl.TaskConfigurationManagerImpl;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class TaskConfigurationManagerImplTest {

    private static final String[] ID = {String.class.getName()};

    /**
     * Public so other tests can build the same condition XML; the cron expressions used have a
     * leading seconds field.
     */
    public static String schedule(String cron) {
        return "<scheduleCondition><cronExpression>" + cron + "</cronExpression></scheduleCondition>";
    }

    private static GeneralTask add(String name, String type, String cron) throws Exception {
        // All six addTask parameters are Strings, so the signature repeats the String class name
        // six times.
        String[] signature = new String[6];
        java.util.Arrays.fill(signature, String.class.getName());
        return (GeneralTask) jmx().invoke(manager("TaskManagerService"), "addTask",
                new Object[] {name, "system", "SCHEDULE", type, schedule(cron), ""}, signature);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tasksOverJmx() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName tasks = manager("TaskManagerService");
        TaskConfigurationManager manager = bean(TaskConfigurationManager.class);
        // 0 0 3 * * ? fires at 03:00:00 every day, so a next run already exists at creation.
        GeneralTask task = add("nightly-license", "LICENSE", "0 0 3 * * ?");
        assertNotNull(task.getNextRun());

        GeneralTask read = (GeneralTask) jmx.invoke(tasks, "getTask", new Object[] {task.getId()}, ID);
        assertEquals("nightly-license", read.getName());
        assertTrue(((List<GeneralTask>) jmx.getAttribute(tasks, "AllTasks")).stream().anyMatch(t -> t.getId().equals(task.getId())));
        assertTrue(manager.getTasks("SCHEDULE").stream().anyMatch(t -> t.getId().equals(task.getId())));
        assertEquals(true, jmx.invoke(tasks, "isTaskExist", new Object[] {"nightly-license"}, ID));
        assertEquals(false, jmx.invoke(tasks, "isTaskExist", new Object[] {"no-such-task"}, ID));

        // Rescheduled to 0 30 4 * * ?, that is 04:30:00; updateTask returns the task with its next
        // run recomputed, checked in local time.
        read.setConditionXml(schedule("0 30 4 * * ?"));
        Calendar next = Calendar.getInstance();
        next.setTime(manager.updateTask(read).getNextRun());
        assertEquals(4, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));

        // Disabling clears the next run; enableTask returns true only when it changes the state,
        // hence false on the second call.
        bean(TaskConfigurationManagerImpl.class).disableTask(task.getId());
        assertFalse(manager.getTask(task.getId()).isEnabled());
        assertNull(manager.getTask(task.getId()).getNextRun());
        assertTrue(manager.enableTask(task.getId()));
        assertFalse(manager.enableTask(task.getId()));
        assertNotNull(manager.getTask(task.getId()).getNextRun());

        jmx.invoke(tasks, "removeTask", new Object[] {task.getId()}, ID);
        // After removal, the JMX getTask fails, with TaskConfigurationException as the wrapped
        // cause.
        MBeanException missing = assertThrows(MBeanException.class, () -> jmx.invoke(tasks, "getTask", new Object[] {task.getId()}, ID));
        assertTrue(missing.getCause() instanceof TaskConfigurationException);
        // An unknown runner type is rejected by the bean with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> manager.addTask("bad", "system", "SCHEDULE", "NO_SUCH_RUNNER", schedule("0 0 3 * * ?"), "", true));
    }

    @Test
    public void backupTaskWritesADump() throws Exception {
        // * * * * * ? fires every second, so the backup runs almost at once; finally removes the
        // task so it stops.
        GeneralTask task = add("backup-now", "BACKUP", "* * * * * ?");
        TaskConfigurationManager manager = bean(TaskConfigurationManager.class);
        try {
            assertTrue(eventually(() -> manager.getTask(task.getId()).getLastRun() != null));
            // The dump directory comes from the config.backup.dir property, and its first file
            // must contain the GeneralTask table name.
            File[] dumps = new File(System.getProperty("config.backup.dir")).listFiles();
            assertTrue(dumps.length > 0);
            assertTrue(Files.readString(dumps[0].toPath()).contains("platform_GeneralTask"));
        } finally {
            manager.removeTask(task.getId());
        }
    }

    @Test
    public void certificateTaskLogsExpiry() throws Exception {
        // Relative to the working directory; the properties below name each store by file name
        // only.
        Path certs = Path.of("../app/conf/certs");
        Files.createDirectories(certs);
        // near.p12 is valid for 10 days from now, so it is near expiry; old.p12 started 20 days
        // ago with 10 days of validity, so it expired 10 days ago.
        keystore(certs.resolve("near.p12"), "-validity", "10");
        keystore(certs.resolve("old.p12"), "-startdate", "-20d", "-validity", "10");
        System.setProperty("spectrum.https.encryption.keystore", "near.p12");
        System.setProperty("spectrum.https.encryption.keystorePassword", "changeit");
        System.setProperty("spectrum.https.encryption.truststore", "old.p12");
        System.setProperty("spectrum.https.encryption.truststorePassword", "changeit");
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        // A ListAppender records only once started; it is attached to the certificate manager's
        // logger to capture that class's messages.
        log.start();
        Logger logger = (Logger) LoggerFactory.getLogger(CertificateExpirationConfigurationManagerImpl.class);
        logger.addAppender(log);
        GeneralTask task = add("certificates-now", "CERTIFICATE", "* * * * * ?");
        try {
            // log.list is copied before streaming because the task thread may append to it at the
            // same time.
            assertTrue(eventually(() -> List.copyOf(log.list).stream().anyMatch(e -> e.getFormattedMessage().contains("expired"))));
            // Each message ends with its store's file name, which tells the near-expiry warning
            // apart from the expired one.
            assertTrue(List.copyOf(log.list).stream().anyMatch(e -> e.getFormattedMessage().contains("Certificate will expire in")
                    && e.getFormattedMessage().endsWith("near.p12")));
            assertTrue(List.copyOf(log.list).stream().anyMatch(e -> e.getFormattedMessage().contains("Certificate expired")
                    && e.getFormattedMessage().endsWith("old.p12")));
        } finally {
            bean(TaskConfigurationManager.class).removeTask(task.getId());
            // Detached, and the store properties cleared, so later tests neither capture these
            // messages nor see these stores.
            logger.detachAppender(log);
            System.clearProperty("spectrum.https.encryption.keystore");
            System.clearProperty("spectrum.https.encryption.truststore");
        }
    }

    /**
     * Any earlier file is deleted first, because keytool will not generate a key under an alias
     * the store already holds.
     */
    private static void keystore(Path file, String... validity) throws Exception {
        Files.deleteIfExists(file);
        // Uses the keytool of the running JDK; the extra arguments set the validity window, and a
        // non-zero exit fails the test.
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", file.toString(), "-storetype", "pkcs12", "-storepass", "changeit",
                "-alias", "server", "-dname", "CN=test", "-keyalg", "RSA", "-keysize", "2048"));
        command.addAll(List.of(validity));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
