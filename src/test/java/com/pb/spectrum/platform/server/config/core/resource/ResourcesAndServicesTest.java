/*
 * Covers two scenarios. In the first, a product with one module is registered, and a resource of
 * it is created, updated and deleted. Update replaces the stored configuration, one identifier
 * yields one entry, and deletion also drops the expiration settings stored for it. In the second,
 * a Service dataflow is exposed through the helpers of DataflowExposureTest. The test waits for a
 * service of that name to appear, then to vanish after the dataflow is deleted, and finally
 * toggles the service-logging flag over JMX.
 */
package com.pb.spectrum.platform.server.config.core.resource;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductModuleRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowExposureTest;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationConfigurationManager;
import com.pb.spectrum.platform.server.config.core.resource.impl.ProductResourceConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.service.ServiceConfigurationManager;

import java.util.Map;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.Test;

public class ResourcesAndServicesTest {

    @Test
    public void databaseResources() throws Exception {
        ProductResourceConfigurationManagerImpl resources = bean(ProductResourceConfigurationManagerImpl.class);
        ProductRegistration product = new ProductRegistration("Geo", "Geocoding");
        // Product Geo and module Streets match the first two parts of the identifier built below.
        product.addModule(new ProductModuleRegistration("Geo", "Geocoding", "Streets", "Street data", 256, 1024, "",
                Map.of(), Map.of()));
        resources.registerResourceManager(product);
        ProductResourceIdentifier id = new ProductResourceIdentifier("Geo", "Streets", "US");
        // The second argument is what getMaxActive reads back: 2 here, then 4 after the update.
        resources.create(new ProductResourceConfiguration(id, 2, Map.of("path", "data/us"), false, 256, 1024, "",
                Map.of(), Map.of()));
        resources.update(new ProductResourceConfiguration(id, 4, Map.of("path", "data/us2"), false, 256, 1024, "",
                Map.of(), Map.of()));
        assertEquals(4, resources.get(id).getMaxActive());
        // Still one entry after the update, so update changes the existing configuration instead
        // of adding a second.
        assertEquals(1, resources.listProductResourceConfigurations("Geo", "Streets").size());

        ExpirationConfiguration expiration = new ExpirationConfiguration();
        expiration.setId(id);
        expiration.setWarningPeriod(10);
        ExpirationConfigurationManager expirations = bean(ExpirationConfigurationManager.class);
        // Stored under the same identifier so that the delete below can be seen to remove it as
        // well.
        expirations.setExpirationConfiguration(expiration);
        resources.delete(id);
        assertNull(resources.get(id));
        assertTrue(expirations.listExpirationConfigurations("Geo", "Streets").isEmpty());
    }

    @Test
    public void servicesFollowServiceStages() throws Exception {
        // Same order as the exposure helpers use: stage types first, then the subflow, then
        // exposure.
        DataflowExposureTest.registerStageTypes();
        DataflowVersionDefinition service = DataflowExposureTest.subflow("Address Service");
        service.setType(DataflowType.Service);
        assertTrue(DataflowExposureTest.addAndExpose(service).isSuccess());
        ServiceConfigurationManager services = bean(ServiceConfigurationManager.class);
        // Polled, because the service list is only required to reach this state some time after
        // exposure or deletion.
        assertTrue(eventually(() -> services.listServices().stream().anyMatch(c -> c.getName().equals("Address Service"))));
        bean(DataflowConfigurationManager.class).deleteDataflow("Address Service");
        assertTrue(eventually(() -> services.listServices().stream().noneMatch(c -> c.getName().equals("Address Service"))));

        ObjectName logging = manager("ServiceLoggingConfigurationManager");
        // Set and read back in both states, so a flag stuck at either value would fail.
        jmx().setAttribute(logging, new Attribute("Enabled", true));
        assertEquals(true, jmx().getAttribute(logging, "Enabled"));
        jmx().setAttribute(logging, new Attribute("Enabled", false));
        assertEquals(false, jmx().getAttribute(logging, "Enabled"));
    }
}
