/*
 * Registers the complex data types declared in a ComplexTypes bean while Spring prepares that
 * bean. Before initialization, each top-level TypeSpecification is built depth first into a
 * TypeConfiguration tree. Along the way, each specification's options go to the conversion manager
 * under keys prefixed with its type name, and the finished root is registered with the type
 * manager. Beans of any other class pass through unchanged, and a TypeConfigurationException is
 * rethrown as a CarDeploymentException.
 */
package com.pb.spectrum.platform.server.config.core.deploy.car.type;

import com.g1.dcg.stage.ComplexTypes;
import com.g1.dcg.stage.TypeSpecification;
import com.pb.spectrum.platform.server.config.api.type.TypeConfiguration;
import com.pb.spectrum.platform.server.config.api.type.TypeConfigurationException;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.deploy.car.CarDeploymentException;
import com.pb.spectrum.platform.server.config.core.type.TypeConfigurationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;

/**
 * An implementation of {@link org.springframework.beans.factory.config.BeanPostProcessor} which handles the
 * post-processing of complex type specifications and registers them with the appropriate type configuration
 * manager.
 */
public class ComplexTypesConfigurationPostProcessor implements DestructionAwareBeanPostProcessor {

	private TypeConfigurationManager typeConfigurationManager;
	private ConversionConfigurationManager conversionConfigurationManager;
	
	public ComplexTypesConfigurationPostProcessor(TypeConfigurationManager typeConfigurationManager, ConversionConfigurationManager conversionConfigurationManager) {
		this.typeConfigurationManager = typeConfigurationManager;
        this.conversionConfigurationManager = conversionConfigurationManager;
	}

    @Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// Returns the bean unchanged; all registration happens before initialization.
		return bean;
	}

    @Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// Only ComplexTypes beans are processed; every other bean is returned as given.
		if (bean instanceof ComplexTypes == false) {
			return bean;
		}
		try {
			ComplexTypes complexTypes = (ComplexTypes) bean;
			// Specifications are registered in list order; the first failure ends the loop, and
			// registrations already made are not undone here.
			for (TypeSpecification type : complexTypes.getSpecifications()) {
				registerType(type);
			}
		} catch (TypeConfigurationException e) {
			throw new CarDeploymentException(e);
		}
		return bean;
	}

    private void registerType(TypeSpecification type) throws TypeConfigurationException {
        // Building the configuration also registers the option maps of the type and all its
        // children, so those are in place before the type itself is registered.
        TypeConfiguration typeConfiguration = buildConfiguration(type);
        // The manager registers the child configurations along with their parent.
        this.typeConfigurationManager.register(typeConfiguration);
    }

    /**
     * Registers the type's options and builds its configuration, then recurses into child
     * specifications and attaches each child to its parent.
     */
    private TypeConfiguration buildConfiguration(final TypeSpecification type) throws TypeConfigurationException {
        final String typeName = type.getName();
        Map<String, String> origOptions = type.getOptions();
        Map<String, String> prefixedOptions = new HashMap<>();
        for (Map.Entry<String, String> optionEntry : origOptions.entrySet()) {
            // Keys are namespaced per type: a type named Address with option format=x yields
            // type_converter.Address.format=x. Child types use their own name, not their parent's.
            String prefixedKey = "type_converter." + typeName + "." + optionEntry.getKey();
            prefixedOptions.put(prefixedKey, optionEntry.getValue());
        }
        conversionConfigurationManager.registerOptions(prefixedOptions);

        TypeConfiguration typeConfiguration = new TypeConfiguration(type.getName(), type.getTypeClassName(),
                type.getWebServiceAdapterClassName());

        List<TypeSpecification> childTypeSpecifications = type.getChildSpecifications();
        // A null child list marks a leaf type.
        if (childTypeSpecifications != null) {
            for (TypeSpecification childType : childTypeSpecifications) {
                // Children are built recursively before being attached, so the whole subtree
                // exists when the parent is returned.
                TypeConfiguration childTypeConfiguration = buildConfiguration(childType);
                typeConfiguration.addChildTypeConfiguration(childTypeConfiguration);
            }
        }

        return typeConfiguration;
    }

    @Override
	public void postProcessBeforeDestruction(Object bean, String beanName) throws BeansException {}

	@Override
	public boolean requiresDestruction(Object bean) {
		// Spring calls postProcessBeforeDestruction only for beans for which this returns true,
		// here the ComplexTypes beans.
		return bean instanceof ComplexTypes;
	}
}
