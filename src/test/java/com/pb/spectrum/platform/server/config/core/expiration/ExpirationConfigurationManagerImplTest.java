/*
 * Exercises the expiration manager through both its JMX MBean and its bean on the shared test
 * server: the global settings, per-resource configurations, and the notice that is previewed and
 * mailed for data nearing its expiry date. Expiration records are pushed into the runtime provider
 * as module, resource and database trees, and previews come back as such trees, which are
 * flattened into name lists. Mail goes to a GreenMail SMTP server on a free local port that is
 * registered as the notification transport, and the transport is removed from the cache
 * afterwards.
 */
package com.pb.spectrum.platform.server.config.core.expiration;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.component.ExpirationInfo;
import com.pb.spectrum.api.cache.EntityCache;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager;
import com.pb.spectrum.platform.server.config.core.notification.SmtpTransport;
import com.pb.spectrum.platform.server.config.core.task.TaskConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.expiration.ExpirationRuntimeProvider;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.Test;

public class ExpirationConfigurationManagerImplTest {

    /**
     * Builds a configuration for product "Product", module "Module" with notifications off, so
     * only the resource name and warning period vary between calls.
     */
    private static ExpirationConfiguration configuration(String resource, int warningPeriod) {
        ExpirationConfiguration configuration = new ExpirationConfiguration();
        configuration.setId(new ProductResourceIdentifier("Product", "Module", resource));
        configuration.setSendNotification(false);
        configuration.setWarningPeriod(warningPeriod);
        return configuration;
    }

    /** A data-expiration record as the runtime keeps it: module, resource, database with its date. */
    private static ExpirationInfo record(String module, String resource, String database, int daysLeft) {
        // The expiry date is now plus daysLeft. For example, 5 lands inside a 30-day window and
        // 100 falls outside it.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, daysLeft);
        // Only the leaf database node carries a date; the module and resource nodes get null and
        // zero.
        ExpirationInfo moduleInfo = new ExpirationInfo(module, null, 0);
        ExpirationInfo resourceInfo = new ExpirationInfo(resource, null, 0);
        resourceInfo.add(new ExpirationInfo(database, date.getTime(), 0));
        moduleInfo.add(resourceInfo);
        return moduleInfo;
    }

    /**
     * Walks the tree depth-first in pre-order, adding each node's name before its children's, so
     * module, resource and database names all end up in one list.
     */
    private static void names(ExpirationInfo info, List<String> names) {
        names.add(info.getName());
        for (ExpirationInfo child : info.getExpirationInfo()) {
            names(child, names);
        }
    }

    @Test
    public void settingsAndPerResourceConfigurations() throws Exception {
        ObjectName expirations = manager("ExpirationConfigurationManager");
        ExpirationConfigurationManager manager = bean(ExpirationConfigurationManager.class);
        // A zero is not kept, and the attribute reads back 30 afterwards.
        jmx().setAttribute(expirations, new Attribute("DaysToExpire", 0));
        assertEquals(30, jmx().getAttribute(expirations, "DaysToExpire"));
        // The trailing semicolon produces no empty entry, so exactly two addresses remain.
        jmx().setAttribute(expirations, new Attribute("DestinationsString", "ann@example.com;bob@example.com;"));
        assertEquals(List.of("ann@example.com", "bob@example.com"), manager.getDestinations());
        jmx().setAttribute(expirations, new Attribute("SubjectTemplate", "Expiring on ${Host}"));
        assertEquals("Expiring on ${Host}", jmx().getAttribute(expirations, "SubjectTemplate"));
        // A blank template is replaced by one that still contains the ${ExpirationNoticeInfo}
        // placeholder.
        jmx().setAttribute(expirations, new Attribute("MessageTemplate", " "));
        assertTrue(((String) jmx().getAttribute(expirations, "MessageTemplate")).contains("${ExpirationNoticeInfo}"));

        // "Follows" uses 30, the default at this point, while "Own" uses 60. This is what decides
        // which one tracks the change to 45 below.
        manager.setExpirationConfiguration(configuration("Follows", 30));
        manager.setExpirationConfiguration(configuration("Own", 60));
        assertEquals(2, manager.listExpirationConfigurations("Product", "Module").size());
        // Configurations on the old default follow a new default; the others keep their own.
        jmx().setAttribute(expirations, new Attribute("DaysToExpire", 45));
        ProductResourceIdentifier follows = new ProductResourceIdentifier("Product", "Module", "Follows");
        assertEquals(45, manager.getExpirationConfiguration(follows).getWarningPeriod());
        assertEquals(60, manager.getExpirationConfiguration(new ProductResourceIdentifier("Product", "Module", "Own"))
                .getWarningPeriod());
        // The check uses at least rather than an exact count, because this overload lists
        // configurations across all products and modules.
        assertTrue(manager.listExpirationConfigurations().size() >= 2);

        manager.deleteExpirationConfiguration(follows);
        assertEquals(1, manager.listExpirationConfigurations("Product", "Module").size());
        // Without a stored one, the global settings apply.
        jmx().setAttribute(expirations, new Attribute("Enabled", true));
        // No stored configuration remains for "Follows", so the result comes from the global
        // settings: a warning period of 45 from DaysToExpire, and notification on from Enabled.
        ExpirationConfiguration global = manager.getExpirationConfiguration(follows);
        assertEquals(45, global.getWarningPeriod());
        assertTrue(global.getSendNotification());
        // Removes the remaining configuration so the module starts with none stored.
        manager.deleteExpirationConfiguration(new ProductResourceIdentifier("Product", "Module", "Own"));
    }

    @Test
    public void expiringDataIsPreviewedAndMailed() throws Exception {
        ExpirationConfigurationManager manager = bean(ExpirationConfigurationManager.class);
        // Streets/US expires in 5 days and Parcels/CA in 100, so only the first falls within the
        // 30-day window.
        bean(ExpirationRuntimeProvider.class).addExpirationInfo(record("Geocoding", "Streets", "US", 5));
        bean(ExpirationRuntimeProvider.class).addExpirationInfo(record("Geocoding", "Parcels", "CA", 100));
        manager.setDaysToExpire(30);
        manager.setDestinations(List.of("ops@example.com"));
        jmx().setAttribute(manager("ExpirationConfigurationManager"), new Attribute("SubjectTemplate", "Data expiring"));

        List<String> previewed = new ArrayList<>();
        // The operation is invoked over JMX with an int signature, and the returned tree is
        // flattened before the database names are checked.
        names((ExpirationInfo) jmx().invoke(manager("ExpirationConfigurationManager"), "previewExpirations",
                new Object[] {30}, new String[] {int.class.getName()}), previewed);
        assertTrue(previewed.toString(), previewed.contains("US"));
        assertFalse(previewed.toString(), previewed.contains("CA"));

        int port;
        // Binding port 0 lets the OS pick a free port. The socket is closed again so GreenMail can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("mailer", "mailpass");
        mail.start();
        TaskConfigurationManager tasks = bean(TaskConfigurationManager.class);
        try {
            // Transport id "1" is the key removed from the transport cache in the outer finally
            // block.
            bean(NotificationConfigurationManager.class).saveTransport(new SmtpTransport("1", "Default SMTP", "127.0.0.1",
                    port, "mailer", "mailpass", "server@example.com"));
            // While disabled, checkExpiration sends nothing, so exactly one message is expected
            // after the enabled run.
            manager.setEnabled(false);
            manager.checkExpiration();
            manager.setEnabled(true);
            manager.checkExpiration();
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            assertEquals(1, mail.getReceivedMessages().length);
            assertEquals("Data expiring", mail.getReceivedMessages()[0].getSubject());
            String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
            // The days-left column may read 4 or 5, depending on how the day count rounds at check
            // time. The (?s) flag lets .* cross line breaks.
            assertTrue(body, body.matches("(?s).*Geocoding +Streets +US +[45] .*WARNING.*"));
            assertFalse(body, body.contains("Parcels"));

            // A cron expression firing every second, so the scheduled EXPIRATION task sends a
            // second mail within the 10-second wait.
            GeneralTask task = tasks.addTask("expiration-test", "system", "SCHEDULE", "EXPIRATION",
                    "<scheduleCondition><cronExpression>* * * * * ?</cronExpression></scheduleCondition>", "", true);
            try {
                assertTrue(mail.waitForIncomingEmail(10000, 2));
            } finally {
                // Removed so the every-second schedule stops once the check is done.
                tasks.removeTask(task.getId());
            }
        } finally {
            mail.stop();
            // The notification tests start without a transport.
            TestServer.context().getBean("transportCache", EntityCache.class).remove("1");
        }
    }
}
