/*
 * Runs create, read, update and delete of local-system root directories entirely through JMX
 * invocations, each with an explicit signature array. names reads the list back as sorted names so
 * comparisons do not depend on returned order. The mounts flag is toggled through the bean, read
 * over JMX, and reset to false at the end.
 */
package com.pb.spectrum.platform.server.config.core.system;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.system.DuplicateRootDirectoryException;
import com.pb.spectrum.platform.server.config.api.system.RootDirectory;

import java.util.List;
import java.util.stream.Collectors;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;

public class LocalSystemConfigurationManagerImplTest {

    /**
     * Signature arrays must name the declared parameter types of the MBean operations, or invoke
     * cannot match the operation.
     */
    private static final String[] ROOT = {RootDirectory.class.getName()};
    private static final String[] NAME = {String.class.getName()};

    @SuppressWarnings("unchecked")
    private static List<String> names(MBeanServerConnection jmx, ObjectName system) throws Exception {
        // Sorted so that the three creations compare as archive, exports, imports whatever order
        // the server returns.
        return ((List<RootDirectory>) jmx.invoke(system, "getLocalSystemRootDirectories", new Object[0], new String[0]))
                .stream().map(RootDirectory::getName).sorted().collect(Collectors.toList());
    }

    @Test
    public void rootDirectoriesOverJmx() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName system = manager("LocalSystemConfigurationManager");
        for (String name : new String[] {"exports", "imports", "archive"}) {
            jmx.invoke(system, "createLocalSystemRootDirectory", new Object[] {new RootDirectory(name, "/srv/" + name)}, ROOT);
        }
        // The MBean server wraps the exception thrown by the operation in MBeanException; its
        // cause is the duplicate-name exception.
        MBeanException duplicate = assertThrows(MBeanException.class, () -> jmx.invoke(system,
                "createLocalSystemRootDirectory", new Object[] {new RootDirectory("exports", "/other")}, ROOT));
        assertTrue(duplicate.getCause() instanceof DuplicateRootDirectoryException);

        RootDirectory exports = (RootDirectory) jmx.invoke(system, "getLocalSystemRootDirectory", new Object[] {"exports"}, NAME);
        // The returned object is changed locally and only takes effect when it is sent back
        // through update.
        exports.setPath("/srv/exports2");
        jmx.invoke(system, "updateLocalSystemRootDirectory", new Object[] {exports}, ROOT);
        assertEquals("/srv/exports2",
                ((RootDirectory) jmx.invoke(system, "getLocalSystemRootDirectory", new Object[] {"exports"}, NAME)).getPath());
        assertEquals(List.of("archive", "exports", "imports"), names(jmx, system));

        // Deleted by id rather than name; the NAME signature still fits because the id is a
        // String.
        jmx.invoke(system, "deleteLocalSystemRootDirectoryById", new Object[] {exports.getId()}, NAME);
        assertNull(jmx.invoke(system, "getLocalSystemRootDirectory", new Object[] {"exports"}, NAME));
        // The bulk delete takes a List of names, so its signature names java.util.List.
        jmx.invoke(system, "deleteLocalSystemRootDirectories", new Object[] {List.of("imports", "archive")},
                new String[] {List.class.getName()});
        assertTrue(names(jmx, system).isEmpty());

        assertEquals(false, jmx.getAttribute(system, "MountsEnabled"));
        bean(LocalSystemConfigurationManagerImpl.class).setMountsEnabled(true);
        assertEquals(true, jmx.getAttribute(system, "MountsEnabled"));
        // Reset so the flag is false again, matching the initial value asserted above.
        bean(LocalSystemConfigurationManagerImpl.class).setMountsEnabled(false);
    }
}
