/*
 * Registers a file server resource connection type for each bean class annotated with StreamServer
 * in a deployed configuration archive's runtime Spring context, and creates a connection for those
 * marked internal. install scans every bean definition in that context and loads each bean class
 * through the context's own class loader to test for the annotation. For each match it builds a
 * descriptor whose only property is the file server URL and registers it with the injected
 * manager. The manager must be set before install runs. Class loading and registration failures
 * are rethrown as DeploymentException, and uninstall does nothing.
 */
package com.pb.spectrum.platform.server.config.core.deploy.fileserver;

import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.api.fileserver.StreamServer;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.connection.fileserver.FileServerProperties;
import com.pb.spectrum.platform.server.config.core.connection.ResourceConnectionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;
import com.pb.spectrum.platform.server.runtime.api.connection.fileserver.FileServerResourceConnectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

public class FileServerConfigurationInstaller implements Installer {
	private static final Logger logger = LoggerFactory.getLogger(FileServerConfigurationInstaller.class);
    /**
     * Set through its setter and dereferenced for every matching bean in install, so it must be
     * injected before any deployment is installed.
     */
    private ResourceConnectionConfigurationManager resourceConnectionConfigurationManager;

    /**
     * @param resourceConnectionConfigurationManager the resourceConnectionConfigurationManager to set
     */
    public void setResourceConnectionConfigurationManager(ResourceConnectionConfigurationManager resourceConnectionConfigurationManager) {
        this.resourceConnectionConfigurationManager = resourceConnectionConfigurationManager;
    }

	@Override
	public boolean accepts(Object deployment) {
		// install casts without a runtime check outside assertions, so this test is the only guard
		// that keeps other deployment kinds away from it.
		return deployment instanceof ConfigurationCarDeployment;
	}

	@Override
	public void install(Object deployment) throws DeploymentException {
        assert deployment instanceof ConfigurationCarDeployment;
        try {
            ConfigurationCarDeployment configurationCarDeployment = (ConfigurationCarDeployment)deployment;
            // Bean classes come from the deployment's runtime context, so they are resolved with
            // that context's class loader and not with the loader of this class.
            GenericApplicationContext ctx = configurationCarDeployment.getRuntimeContext();
            assert ctx.getClassLoader() != null : "context classLoader cannot be null";
            
            Collection<BeanDefinition> beanDefinitionsWithAnnotation = findBeanDefinitionsWithAnnotations(ctx, StreamServer.class);
            for (BeanDefinition beanDefinition: beanDefinitionsWithAnnotation){
                // The class is loaded again here so that the annotation's label, name and internal
                // flag can be read.
                Class<?> beanClass = ctx.getClassLoader().loadClass(beanDefinition.getBeanClassName());
                StreamServer streamServerAnnotation = beanClass.getAnnotation(StreamServer.class);
                List<PropertyMetadata> properties = new ArrayList<PropertyMetadata>();
                properties.add(FileServerProperties.URL);
                // The descriptor takes the annotation's label, the factory class name, null, the
                // single-URL property list, a fixed category path and the internal flag.
                ResourceConnectionDescriptor fileServerDescriptor = new ResourceConnectionDescriptor(streamServerAnnotation.label(), FileServerResourceConnectionFactory.class.getName(),
                        null, properties, "Resource Connection.File Server Connection", streamServerAnnotation.isInternal());
                logger.debug("Installing file server: {}", fileServerDescriptor);
                resourceConnectionConfigurationManager.registerResourceConnection(fileServerDescriptor);
                //if is internal, then create a resource connection
                if (streamServerAnnotation.isInternal()) {
                	// For internal servers, a connection named by the annotation's name is created
                	// from a type keyed by the factory class name and the label, with true and an
                	// empty property map.
                	ResourceConnectionType type = new ResourceConnectionType(FileServerResourceConnectionFactory.class.getName(), streamServerAnnotation.label());
                	resourceConnectionConfigurationManager.createConnection(type, streamServerAnnotation.name(), true, new HashMap<>());
            	}
            }
        } catch (ResourceConnectionException | ClassNotFoundException e) {
            // A failure stops the loop, and this method does not undo registrations or connections
            // already made for earlier beans.
            throw new DeploymentException(e);
        }
	}

	@Override
	public void uninstall(Object deployment) {
	}
	
	/**
	 * Returns, in bean definition order, the definitions whose class gives a non-null
	 * getAnnotation result for annotationClass, or an empty list when none match.
	 */
	private Collection<BeanDefinition> findBeanDefinitionsWithAnnotations(GenericApplicationContext ctx, Class<?> annotationClass) throws ClassNotFoundException{
        assert ctx.getClassLoader() != null : "classLoader cannot be null";
        Collection<BeanDefinition> beansWithAnnotation = new ArrayList<>();
        for (String beanName: ctx.getBeanDefinitionNames()){
            BeanDefinition beanDefinition = ctx.getBeanDefinition(beanName);
            // A bean class the context's loader cannot find ends the whole scan with
            // ClassNotFoundException, which install wraps.
            Class beanClass = ctx.getClassLoader().loadClass(beanDefinition.getBeanClassName());
            if (beanClass.getAnnotation(annotationClass) != null) {
                beansWithAnnotation.add(beanDefinition);
            }
        }
        return beansWithAnnotation;
    }

}
