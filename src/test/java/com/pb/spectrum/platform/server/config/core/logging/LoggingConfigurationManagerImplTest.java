/*
 * Takes one logger name through add, list, get, level update and removal, mostly over JMX. After
 * each change the live SLF4J logger is checked, to show the configured level reaches the logging
 * system. Updating a logger that has no configuration must fail with a not-found exception.
 */
package com.pb.spectrum.platform.server.config.core.logging;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfigurationNotFoundException;

import java.util.Collection;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class LoggingConfigurationManagerImplTest {

    private static final String LOGGER = "test.logging.target";
    /**
     * JMX signature for operations that take a single logger name.
     */
    private static final String[] NAME = {String.class.getName()};

    @Test
    @SuppressWarnings("unchecked")
    public void addListGetUpdateRemove() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName logging = manager("LoggingConfigurationManager");
        jmx.invoke(logging, "addLoggingConfiguration", new Object[] {"Test logger", LOGGER},
                new String[] {String.class.getName(), String.class.getName()});
        assertTrue(((Collection<LoggingConfiguration>) jmx.invoke(logging, "listLoggingConfigurations", new Object[0], new String[0]))
                .stream().anyMatch(c -> c.getLogName().equals(LOGGER)));
        // A newly added configuration reports the level "DEFAULT" until it is updated.
        assertEquals("DEFAULT", ((LoggingConfiguration) jmx.invoke(logging, "getLoggingConfiguration",
                new Object[] {LOGGER}, NAME)).getLevel());

        LoggingConfigurationManager manager = bean(LoggingConfigurationManager.class);
        assertFalse(LoggerFactory.getLogger(LOGGER).isDebugEnabled());
        // The new level takes effect at once in the live logger, so debug becomes enabled.
        manager.updateLoggingConfiguration(new LoggingConfiguration(LOGGER, "Test logger", "DEBUG"));
        assertTrue(LoggerFactory.getLogger(LOGGER).isDebugEnabled());
        assertThrows(LoggingConfigurationNotFoundException.class,
                () -> manager.updateLoggingConfiguration(new LoggingConfiguration("no.such.logger", "x", "DEBUG")));

        // Removing the configuration turns debug off again, and the lookup then returns null.
        jmx.invoke(logging, "removeLoggingConfiguration", new Object[] {LOGGER}, NAME);
        assertFalse(LoggerFactory.getLogger(LOGGER).isDebugEnabled());
        assertNull(jmx.invoke(logging, "getLoggingConfiguration", new Object[] {LOGGER}, NAME));
    }
}
