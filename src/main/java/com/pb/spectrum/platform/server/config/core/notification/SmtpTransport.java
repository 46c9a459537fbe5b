package com.pb.spectrum.platform.server.config.core.notification;

import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;

import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.xml.bind.annotation.XmlType;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * A {@link Transport} implementation that uses the SMTP protocol.
 */
@NodeEntity(name = "SmtpTransport")
@Indexes(@Index(fields = "name"))
@XmlType(name = "SmtpTransport")
public class SmtpTransport extends Transport
{
    /**
     * Type identifier returned by getType for every SMTP transport.
     */
    public static final String TYPE = "SMTP";
    /** The SMTP server host name */
    @Property(name = "hostname")
    private String hostname;

    /** The SMTP server port */
    @Property(name = "port")
    private int port;

    /** The username used to authenticate with the SMTP server */
    @Property(name = "username")
    private String username;

    /** The clear-text password for the above username */
    @Property(name = "password", encrypted = true)
    private String password;

    /** The name of the SMTP Email Address to send from */
    @Property(name = "fromAddress")
    private String fromAddress;

    /**
     * No-argument constructor, needed so the persistence and XML binding layers can create the
     * entity before filling its fields.
     */
    public SmtpTransport()
    {
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    /**
     * Constructor
     * 
     * @param id the internal id of the transport.
     * @param name the transport name
     * @param hostname the SMTP server host name
     * @param port the SMTP server port
     * @param username the username used to authenticate with the SMTP server
     * @param password the clear-text password for the above username
     * @param fromAddress the name of the SMTP Email Address to send from
     */
    public SmtpTransport(String id, String name, String hostname, int port, String username,
            String password, String fromAddress)
    {
        super(id, name);
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
        this.fromAddress = fromAddress;
    }

    /**
     * Returns hostname.
     * 
     * @return the hostname.
     */
    public String getHostname()
    {
        return hostname;
    }

    /**
     * Sets the hostname.
     * 
     * @param hostname the hostname to set
     */
    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    /**
     * Returns port.
     * 
     * @return the port.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the port.
     * 
     * @param port the port to set
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Returns username.
     * 
     * @return the username.
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Sets the username.
     * 
     * @param username the username to set
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Returns password.
     * 
     * @return the password.
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Sets the password.
     * 
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Returns fromAddress.
     * 
     * @return the fromAddress.
     */
    public String getFromAddress()
    {
        return fromAddress;
    }

    /**
     * Sets the fromAddress.
     * 
     * @param fromAddress the fromAddress to set
     */
    public void setFromAddress(String fromAddress)
    {
        this.fromAddress = fromAddress;
    }

    /**
     * Send an email notification via this transport.
     */
    @Override
    public void send(Notification notification) throws NotificationConfigurationException
    {
        try
        {
            // A new sender is built on every call, so changes to host, port or credentials apply
            // to the next send without any restart or cache reset.
            JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
            mailSender.setHost(this.hostname);
            mailSender.setPort(this.port);
            mailSender.setUsername(this.username);
            mailSender.setPassword(this.password);
            // This only sets the encoding of messages the sender creates. The Content-Type header
            // set below fixes the charset of the text body.
            mailSender.setDefaultEncoding("UTF-8");

            MimeMessage message = mailSender.createMimeMessage();
            // No multipart flag is given, so the message is a single plain-text part.
            MimeMessageHelper messageHelper = new MimeMessageHelper(message);
            messageHelper.setFrom(this.fromAddress);
            List<String> destinations = notification.getDestinations();
            // Every destination goes on the To line, so recipients see each other's addresses. An
            // empty list gives no recipients, and the mail send then fails.
            messageHelper.setTo(destinations.toArray(new String[destinations.size()]));
            messageHelper.setSentDate(new Date(System.currentTimeMillis()));

            messageHelper.setSubject(notification.getSubject());
            messageHelper.setText(notification.getMessage());
            // Set after setText so the header declares UTF-8 plain text, matching the sender's
            // default encoding.
            message.setHeader("Content-Type", "text/plain; charset=UTF-8");
            mailSender.send(message);
        }
        catch (MessagingException e)
        {
            // Only MessagingException is wrapped here. Spring mail exceptions thrown by send are
            // unchecked and pass out unchanged; the manager's catch of Exception handles them.
            throw new NotificationConfigurationException("Exception while sending email", e);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // The password is left out so the transport can be logged, for example by saveTransport at
        // debug level.
        builder.append("SmtpTransport [hostname=").append(hostname).append(", port=").append(port).append(", username=").append(username).append(", fromAddress=").append(fromAddress)
                .append("]");
        return builder.toString();
    }
}
