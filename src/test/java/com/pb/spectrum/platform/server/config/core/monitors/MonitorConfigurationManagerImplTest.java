/*
 * Drives the monitor configuration MBean only through a JMX connection. It enables both monitor
 * types by name with setEnabled and checks that EnabledMonitors then equals the whole MonitorType
 * set. It then disables the types one at a time and checks that turning off one leaves the other
 * on. Last, it writes the PreviewTrackingEnabled attribute both ways and reads it back each time.
 */
package com.pb.spectrum.platform.server.config.core.monitors;

import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;

import com.pb.spectrum.platform.server.config.api.monitors.MonitorType;

import java.util.EnumSet;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;

public class MonitorConfigurationManagerImplTest {

    /**
     * JMX picks an operation by its parameter type names, so the second entry must be the
     * primitive "boolean" to match setEnabled(String, boolean); the Boolean wrapper name would not
     * match.
     */
    private static final String[] SET_ENABLED = {String.class.getName(), boolean.class.getName()};

    @Test
    public void enableDisableOverJmx() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName monitors = manager("MonitorConfigurationManager");
        jmx.invoke(monitors, "setEnabled", new Object[] {"ServiceRequest", true}, SET_ENABLED);
        jmx.invoke(monitors, "setEnabled", new Object[] {"StageUsage", true}, SET_ENABLED);
        // This passes only if no MonitorType is still off after the two calls, since it compares
        // against EnumSet.allOf.
        assertEquals(EnumSet.allOf(MonitorType.class), jmx.getAttribute(monitors, "EnabledMonitors"));

        // Disabling ServiceRequest leaves StageUsage and its included flows as they were.
        jmx.invoke(monitors, "setEnabled", new Object[] {"ServiceRequest", false}, SET_ENABLED);
        // isEnabled takes only the type name, so its signature has a single String entry.
        assertEquals(true, jmx.invoke(monitors, "isEnabled", new Object[] {"StageUsage"}, new String[] {String.class.getName()}));
        jmx.invoke(monitors, "setEnabled", new Object[] {"StageUsage", false}, SET_ENABLED);
        // Set equality only checks the elements, so any empty Set from the attribute passes, not
        // just an EnumSet.
        assertEquals(EnumSet.noneOf(MonitorType.class), jmx.getAttribute(monitors, "EnabledMonitors"));

        // Attributes are addressed by their JMX names, without a get or set prefix.
        jmx.setAttribute(monitors, new Attribute("PreviewTrackingEnabled", true));
        assertEquals(true, jmx.getAttribute(monitors, "PreviewTrackingEnabled"));
        jmx.setAttribute(monitors, new Attribute("PreviewTrackingEnabled", false));
        assertEquals(false, jmx.getAttribute(monitors, "PreviewTrackingEnabled"));
    }
}
