/*
 * Registers two web application descriptors and checks the provider's listing by name. It then
 * checks that unregistering removes only the named entry and that an unknown name is ignored
 * without an exception. The last call removes the remaining entry so the provider is left without
 * this test's registrations.
 */
package com.pb.spectrum.platform.server.config.core.application;

import static org.junit.Assert.assertEquals;

import com.pb.spectrum.platform.server.config.api.application.ApplicationDescriptor;
import com.pb.spectrum.platform.server.config.api.application.ApplicationType;
import com.pb.spectrum.platform.server.config.core.TestServer;

import java.util.stream.Collectors;

import org.junit.Test;

public class ApplicationConfigurationProviderImplTest {

    @Test
    public void registerListUnregister() throws Exception {
        ApplicationConfigurationProviderImpl provider = TestServer.bean(ApplicationConfigurationProviderImpl.class);
        provider.register(new ApplicationDescriptor("admin", ApplicationType.WEB, "/admin"));
        provider.register(new ApplicationDescriptor("catalog", ApplicationType.WEB, "/catalog"));
        assertEquals("[admin, catalog]", names(provider));

        provider.unregister("admin");
        // An unregistered name neither throws nor changes the listing.
        provider.unregister("unknown");
        assertEquals("[catalog]", names(provider));
        provider.unregister("catalog");
    }

    private static String names(ApplicationConfigurationProviderImpl provider) {
        // Names are sorted before comparing, so the result does not depend on the provider's list
        // order; List.toString then gives a form such as "[admin, catalog]".
        return provider.list().stream().map(ApplicationDescriptor::getName).sorted().collect(Collectors.toList()).toString();
    }
}
