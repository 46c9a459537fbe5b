/*
 * Exercises the resource connection manager and the file server manager, calling each both
 * directly as a bean and through its JMX name. For resource connections, a connection type is
 * registered with property metadata, one property being flagged secret. Definitions of that type
 * are then created, read, updated, renamed and deleted, and duplicate names are refused. The
 * secret's plain value is read back through the API but is absent from the stored graph node. For
 * file servers, a connection is added over JMX, updated by id and deleted. The built-in localhost
 * connection is then compared with the default.
 */
package com.pb.spectrum.platform.server.config.core.connection;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.persistence.EntityManagerFactory;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConnection;
import com.pb.spectrum.platform.server.config.core.connection.impl.DuplicateNameException;
import com.pb.spectrum.platform.server.config.core.connection.impl.ResourceConnectionConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.fileserver.impl.FileServerConfigurationManagerImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.Test;

/** Connection types, resource connections and file servers. */
public class ConnectionsTest {

    /**
     * JMX signature for operations that take two String arguments, here a definition name together
     * with a connection type or type name.
     */
    private static final String[] NAME_AND_TYPE = {String.class.getName(), String.class.getName()};

    @Test
    public void connectionTypesAndConnections() throws Exception {
        ResourceConnectionConfigurationManagerImpl connections = bean(ResourceConnectionConfigurationManagerImpl.class);
        ObjectName jmxName = manager("ResourceConnectionConfigurationManager");
        // This type value, built from a factory class name and a display name, is what the
        // contains checks and the type-based lookups match against.
        ResourceConnectionType type = new ResourceConnectionType("test.MailboxFactory", "Mailbox");
        // The secret property carries an extra true flag; the checks below show its value is
        // returned as given but not stored as given.
        connections.registerResourceConnection(new ResourceConnectionDescriptor("Mailbox", "test.MailboxFactory", null,
                List.of(new PropertyMetadata("host", "string", null, "Host"),
                        new PropertyMetadata("secret", "string", null, "Secret", true)), "Resource Connection.Data Source", false));
        assertTrue(((Set<?>) jmx().invoke(jmxName, "getResourceConnectionTypes", new Object[0], new String[0])).contains(type));
        assertTrue(((Collection<?>) jmx().invoke(jmxName, "getRegisteredResourceConnections", new Object[0], new String[0])).stream()
                .anyMatch(d -> ((ResourceConnectionDescriptor) d).getConnectionName().equals("Mailbox")));

        // A null id marks a new definition; the stored id is read back later through getId and
        // used for the update.
        connections.createConnectionDefinition(new ResourceConnectionDefinition(null, "Inbox", false, type,
                Map.of("host", "mail.local", "secret", "s3cr3t-value")));
        // A second definition with an existing name is refused even though its options differ.
        assertThrows(Exception.class, () -> connections.createConnectionDefinition(
                new ResourceConnectionDefinition(null, "Inbox", false, type, Map.of("host", "other"))));
        ResourceConnectionDefinition read = (ResourceConnectionDefinition) jmx().invoke(jmxName,
                "getResourceConnectionDefinitionByName", new Object[] {"Mailbox", "Inbox"}, NAME_AND_TYPE);
        // The read copy carries the secret in plain form; the definition's toString is the failure
        // message.
        assertTrue(read.toString(), read.getOptions().stream().anyMatch(o -> o.getName().equals("secret") && o.getValue().equals("s3cr3t-value")));
        // Queries the graph database directly with Cypher for the node named Inbox and returns its
        // property map as a string, bypassing the manager.
        String stored = bean(EntityManagerFactory.class).getDatabase().executeTransactionally(
                "MATCH (n) WHERE n.name = 'Inbox' RETURN properties(n) AS p", Map.of(), r -> r.next().get("p").toString());
        // The raw stored properties must not contain the plain secret.
        assertFalse(stored, stored.contains("s3cr3t-value"));

        assertEquals(List.of("Inbox"), List.copyOf(connections.listConnectionNamesByType("Mailbox")));
        assertEquals(1, connections.listResourceConnectionDefinitionsType("test.MailboxFactory").size());
        assertEquals(1, connections.listResourceConnectionDefinitionsTypeName("Mailbox").size());
        // Only at least one is required, because this listing spans every definition on the
        // server, not just this type.
        assertTrue(((List<?>) jmx().invoke(jmxName, "listResourceConnectionDefinitions", new Object[0], new String[0])).size() >= 1);
        // An update is matched by id, so keeping the name while changing the options replaces the
        // stored host.
        connections.updateConnectionDefinition(new ResourceConnectionDefinition(read.getId(), "Inbox", false, type,
                Map.of("host", "mail2.local", "secret", "other")));
        assertTrue(connections.getResourceConnectionDefinitionByName(type, "Inbox").getOptions().stream()
                .anyMatch(o -> o.getValue().equals("mail2.local")));
        connections.createConnectionDefinition(new ResourceConnectionDefinition(null, "Outbox", false, type, Map.of("host", "out.local")));
        String outbox = connections.getResourceConnectionDefinitionByName(type, "Outbox").getId();
        // Updating the second definition with the first one's name fails with
        // DuplicateNameException, so a rename cannot collide.
        assertThrows(DuplicateNameException.class, () -> connections.updateConnectionDefinition(
                new ResourceConnectionDefinition(outbox, "Inbox", false, type, Map.of("host", "out.local"))));
        // One definition is deleted directly and the other over JMX, after which no names remain
        // for the type name.
        connections.deleteConnectionDefinitionType("Outbox", "test.MailboxFactory");
        jmx().invoke(jmxName, "deleteConnectionDefinitionType", new Object[] {"Inbox", "test.MailboxFactory"}, NAME_AND_TYPE);
        assertTrue(connections.listConnectionNamesByType("Mailbox").isEmpty());

        // Once its definitions are gone, the type itself is unregistered and no longer listed.
        connections.unregisterResourceConnection(type);
        assertFalse(connections.getResourceConnectionTypes().contains(type));
    }

    @Test
    public void fileServers() throws Exception {
        ObjectName jmxName = manager("FileServerConfigurationManager");
        FileServerConfigurationManagerImpl fileServers = bean(FileServerConfigurationManagerImpl.class);
        // The connection is added over JMX from a name and a URL string, then read back by name as
        // a FileServerConnection.
        jmx().invoke(jmxName, "addFileServerConnection", new Object[] {"Drop Box", "ftp://files.local/drop"},
                new String[] {String.class.getName(), String.class.getName()});
        FileServerConnection read = (FileServerConnection) jmx().invoke(jmxName, "getFileServerConnection",
                new Object[] {"Drop Box"}, new String[] {String.class.getName()});
        assertEquals("ftp://files.local/drop", read.getUrl().toString());
        assertTrue(((List<?>) jmx().invoke(jmxName, "getAllFileServerConnections", new Object[0], new String[0])).contains(read));
        // The update keeps the id and the name and changes only the URL.
        fileServers.updateFileServerConnection(new FileServerConnection(read.getId(), "Drop Box", "ftp://files.local/in"));
        assertEquals("ftp://files.local/in", fileServers.getFileServerConnection("Drop Box").getUrl().toString());
        fileServers.deleteFileServerConnection(fileServers.getFileServerConnection("Drop Box"));
        // Looking up a deleted name throws rather than returning null.
        assertThrows(Exception.class, () -> fileServers.getFileServerConnection("Drop Box"));
        // A localhost connection exists without being added, and its URL equals the default
        // connection's URL.
        assertNotNull(fileServers.getFileServerConnection("localhost"));
        assertEquals(fileServers.getDefaultConnection().getUrl(), fileServers.getFileServerConnection("localhost").getUrl());
    }
}
