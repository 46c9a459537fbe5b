/*
 * Keeps application descriptors in an injected set, and list, register and unregister all work on
 * that set directly.
 */
package com.pb.spectrum.platform.server.config.core.application;

import com.pb.spectrum.platform.server.config.api.application.ApplicationConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.application.ApplicationDescriptor;

import java.util.Optional;
import java.util.Set;

public class ApplicationConfigurationProviderImpl implements ApplicationConfigurationProvider {

    private Set<ApplicationDescriptor> descriptors;

    public void setDescriptors(Set<ApplicationDescriptor> descriptors) {
        this.descriptors = descriptors;
    }

    public Set<ApplicationDescriptor> list() {
        // Returns the set itself, so callers see later registrations and their own changes reach
        // it.
        return descriptors;
    }

    @Override
    public void register(ApplicationDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    @Override
    public void unregister(String appName) {
        // Finds the first descriptor whose name equals appName and removes it; an unknown name
        // leaves the set unchanged.
        Optional<ApplicationDescriptor> descriptor = descriptors.stream().filter(d -> d.getName().equals(appName)).findFirst();
        descriptor.ifPresent(applicationDescriptor -> descriptors.remove(applicationDescriptor));
    }
}
