/*
 * Checks over a JMX connection to the shared test server that the configuration managers are
 * registered as MBeans. It also checks that their attributes can be written and read back. All
 * tests share one running context, so values written here stay in place for the rest of the run.
 */
package com.pb.spectrum.platform.server.config.core;

import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;

public class ConfigurationServerTest {

    @Test
    public void managersAppearOverJmx() throws Exception {
        for (String name : new String[] {"BeanLocator", "HistoryConfigurationManager",
                "SocketGatewayConfigurationManager", "ViewArchiveConfigurationManager"}) {
            // Passes the manager name as the assertion message, so a failure names the MBean that
            // is missing.
            assertTrue(name, jmx().isRegistered(manager(name)));
        }
        // invoke takes the parameter type names beside the arguments to pick the operation's
        // signature. Here the single String is the name of the class whose beans are looked up.
        String[] names = (String[]) jmx().invoke(manager("BeanLocator"), "getBeanNames",
                new Object[] {"com.pb.spectrum.platform.server.config.api.history.HistoryConfigurationProvider"},
                new String[] {String.class.getName()});
        // The history provider must resolve to historyConfigurationManager as its first bean.
        assertEquals("historyConfigurationManager", names[0]);
    }

    @Test
    public void historySettingOverJmx() throws Exception {
        ObjectName history = manager("HistoryConfigurationManager");
        jmx().setAttribute(history, new Attribute("DefaultMaxExportedRows", 250));
        // The int 250 is boxed to Integer, matching the Integer that getAttribute returns.
        assertEquals(250, jmx().getAttribute(history, "DefaultMaxExportedRows"));
    }

    @Test
    public void socketGatewaySettingsOverJmx() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName gateway = manager("SocketGatewayConfigurationManager");
        // Sets both attributes before reading either, so the check shows that one write does not
        // reset the other.
        jmx.setAttribute(gateway, new Attribute("MaximumPoolSize", 16));
        jmx.setAttribute(gateway, new Attribute("Backlog", 64));
        assertEquals(16, jmx.getAttribute(gateway, "MaximumPoolSize"));
        assertEquals(64, jmx.getAttribute(gateway, "Backlog"));
    }
}
