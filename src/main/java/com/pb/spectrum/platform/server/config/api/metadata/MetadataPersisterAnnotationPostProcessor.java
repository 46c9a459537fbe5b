package com.pb.spectrum.platform.server.config.api.metadata;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.platform.server.config.core.metadata.MetadataPersisterRegistrationException;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Registers each bean whose class is annotated with {@link EntityMetadataPersister} as a metadata
 * persister once the bean is initialized. A bean so annotated that is not a
 * {@link MetadataPersister}, or that the provider refuses, fails its creation.
 */
public class MetadataPersisterAnnotationPostProcessor implements BeanPostProcessor {

    /**
     * Must be set before any annotated bean is processed; if it is null, registration fails and so
     * does the bean's creation.
     */
    private PlatformMetadataConfigurationProvider platformMetadataConfigurationProvider;

    public void setPlatformMetadataConfigurationProvider(
            PlatformMetadataConfigurationProvider platformMetadataConfigurationProvider) {
        this.platformMetadataConfigurationProvider = platformMetadataConfigurationProvider;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Checks the target class rather than the proxy's, since an AOP proxy class may not carry
        // the annotation.
        if (!AopUtils.getTargetClass(bean).isAnnotationPresent(EntityMetadataPersister.class)) {
            return bean;
        }
        if (!(bean instanceof MetadataPersister)) {
            throw new MetadataPersisterRegistrationException("Bean " + beanName + " is annotated with "
                    + EntityMetadataPersister.class.getSimpleName() + " but is not a "
                    + MetadataPersister.class.getSimpleName(), null);
        }
        // Runtime failures of the provider, such as an unannotated class, are rethrown as a
        // registration exception naming the bean, so the bean is not created.
        try {
            platformMetadataConfigurationProvider.registerMetadataPersister((MetadataPersister<?>) bean);
        } catch (RuntimeException e) {
            throw new MetadataPersisterRegistrationException("Unable to register metadata persister " + beanName, e);
        }
        return bean;
    }
}
