/*
 * Exposes DCGBeanLocator, with no added members, as a Spring JMX managed resource under the
 * configuration BeanLocator object name.
 */
package com.pb.spectrum.platform.server.config.core.util.jmx;

import com.pb.spectrum.platform.server.common.jmx.DCGBeanLocator;

import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=BeanLocator", description = "Configuration Bean Locator")
public class ConfigurationJMXBeanLocator extends DCGBeanLocator {
}
