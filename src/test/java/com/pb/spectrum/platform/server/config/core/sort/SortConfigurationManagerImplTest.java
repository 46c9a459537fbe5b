/*
 * Checks that sort cache sizes are clamped to bounds rather than rejected. Over JMX, the internal
 * bounds read as 1000 and 100000, and writes outside them are stored as the nearest bound. The
 * manager bean reports the same bounds and shows that setting null leaves the stored system
 * configuration in place.
 */
package com.pb.spectrum.platform.server.config.core.sort;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.sort.SortConfiguration;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;

public class SortConfigurationManagerImplTest {

    @Test
    public void cacheSizesReadWithinBounds() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName sort = manager("SortConfigurationManager");
        assertEquals(1000, jmx.getAttribute(sort, "MinInternalCacheSize"));
        assertEquals(100000, jmx.getAttribute(sort, "MaxInternalCacheSize"));
        jmx.setAttribute(sort, new Attribute("InternalCacheSize", 500));
        // 500 is below the minimum of 1000, so 1000 is stored; likewise 250000, above 100000,
        // becomes 100000.
        assertEquals(1000, jmx.getAttribute(sort, "InternalCacheSize"));
        jmx.setAttribute(sort, new Attribute("InternalCacheSize", 250000));
        assertEquals(100000, jmx.getAttribute(sort, "InternalCacheSize"));
        jmx.setAttribute(sort, new Attribute("ExternalCacheSize", 5));
        // 5 is raised to the external minimum of 20.
        assertEquals(20, jmx.getAttribute(sort, "ExternalCacheSize"));
    }

    @Test
    public void systemSortConfiguration() throws Exception {
        SortConfigurationManager sort = bean(SortConfigurationManager.class);
        sort.setSystemSortConfiguration(new SortConfiguration(5000, 5000, true));
        // Null clears nothing: the read below still gives an internal size of 5000 and compression
        // on.
        sort.setSystemSortConfiguration(null);
        SortConfiguration read = sort.getSystemSortConfiguration();
        assertEquals(5000, read.getInternalCacheSize());
        assertEquals(1000, read.getExternalCacheSize());
        assertTrue(read.isUseCompressedStream());

        SortConfigurationBounds bounds = sort.getSystemSortConfigurationBounds();
        assertEquals(100000, bounds.getInternalBounds().getMax());
        assertEquals(1000, bounds.getInternalBounds().getMin());
        assertEquals(20, bounds.getExternalBounds().getMin());
    }
}
