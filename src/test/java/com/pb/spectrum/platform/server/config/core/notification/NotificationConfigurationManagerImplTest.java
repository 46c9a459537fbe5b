/*
 * Tests notification configuration against a local GreenMail SMTP server. The first test checks
 * that a send and a transport lookup fail while no transport is saved. It then saves an SMTP
 * transport for the local server, reads it back, and sends once through the MBean and once through
 * the NotificationChannel bean. It then inspects the mails that arrive and, after the server
 * stops, expects a further send to fail. The second test calls previewNotification over JMX and
 * checks how it fills ${...} placeholders in subject and body from a value map.
 */
package com.pb.spectrum.platform.server.config.core.notification;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pb.spectrum.api.notifications.NotificationChannel;
import com.pb.spectrum.api.notifications.NotificationMessage;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class NotificationConfigurationManagerImplTest {

    @Test
    public void saveTransportAndSend() throws Exception {
        NotificationConfigurationManager notifications = bean(NotificationConfigurationManager.class);
        Notification notification = new Notification("Report ready", "The report is ready.",
                List.of("ann@example.com", "bob@example.com"));
        // No transport is saved yet.
        assertThrows(IllegalArgumentException.class, () -> notifications.send(notification));
        assertThrows(NotificationConfigurationException.class, () -> notifications.getTransport("1"));

        // Binding port 0 lets the OS pick a free port; try-with-resources closes the socket so
        // GreenMail can bind the same port right after.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // This account must match the user and password saved in the transport below, or SMTP
        // login fails.
        mail.setUser("mailer", "mailpass");
        mail.start();
        try {
            notifications.saveTransport(new SmtpTransport("1", "Default SMTP", "127.0.0.1", port, "mailer", "mailpass",
                    "server@example.com"));
            // getTransport returns the general transport type; the cast holds because an
            // SmtpTransport was saved under id "1".
            SmtpTransport read = (SmtpTransport) notifications.getTransport("1");
            assertEquals(port, read.getPort());
            assertEquals("mailpass", read.getPassword());
            assertEquals("server@example.com", read.getFromAddress());

            // The signature names the Notification class so JMX matches the one-argument send; a
            // successful send returns true.
            assertEquals(true, jmx().invoke(manager("NotificationConfigurationManager"), "send",
                    new Object[] {notification}, new String[] {Notification.class.getName()}));
            bean(NotificationChannel.class).publish(new NotificationMessage("Job failed", "Job 7 failed.",
                    List.of("ops@example.com")));

            // Three mails are expected: GreenMail keeps one copy per recipient, so the two
            // recipients give 2, plus 1 for the published message. The wait gives up after 5000
            // ms.
            assertTrue(mail.waitForIncomingEmail(5000, 3));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals("Report ready", received[0].getSubject());
            // trim removes any whitespace around the body, so only the text itself is compared.
            assertEquals("The report is ready.", GreenMailUtil.getBody(received[0]).trim());
            assertEquals("server@example.com", received[0].getFrom()[0].toString());
            assertEquals(2, received[0].getAllRecipients().length);
            // Index 2 is the published message because it is sent after the JMX send, whose two
            // copies sit at indexes 0 and 1.
            assertEquals("Job failed", received[2].getSubject());
            assertEquals("ops@example.com", received[2].getAllRecipients()[0].toString());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            mail.stop();
        }
        // With the server gone the send fails with the transport's message.
        assertThrows(NotificationConfigurationException.class, () -> notifications.send(notification));
    }

    @Test
    public void previewMergesTemplates() throws Exception {
        // Each ${name} is replaced from the map: job gives "Load" and the Integer 42 shows up as
        // the text "42" in the message.
        Notification preview = (Notification) jmx().invoke(manager("NotificationConfigurationManager"), "previewNotification",
                new Object[] {"Job ${job} done", "Rows: ${rows}", List.of("ann@example.com"), Map.of("job", "Load", "rows", 42)},
                new String[] {String.class.getName(), String.class.getName(), List.class.getName(), Map.class.getName()});
        assertEquals("Job Load done", preview.getSubject());
        assertEquals("Rows: 42", preview.getMessage());
        assertEquals(List.of("ann@example.com"), preview.getDestinations());
    }
}
