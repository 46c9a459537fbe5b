package com.pb.spectrum.platform.server.config.core.viewarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.config.api.viewarchive.LocalViewArchiveRegistration;
import com.pb.spectrum.platform.server.config.api.viewarchive.ViewArchiveRegistration;
import com.pb.spectrum.platform.server.config.core.TestServer;

import java.util.List;

import org.junit.Test;

public class ViewArchiveConfigurationManagerImplTest {

    @Test
    @SuppressWarnings("unchecked")
    public void registerLookUpListUnregister() throws Exception {
        ViewArchiveConfigurationManager manager = TestServer.bean(ViewArchiveConfigurationManager.class);
        ServerDefinition local = new ServerDefinition("local", "this server");
        ServerDefinition remote = new ServerDefinition("remote", "other server");
        ViewArchiveRegistration remoteViews = new ViewArchiveRegistration("views", remote);
        manager.register(remoteViews);
        manager.register(new LocalViewArchiveRegistration("views", local));
        manager.register(new ViewArchiveRegistration("reports", remote));

        assertSame(remoteViews, manager.getViewArchive("views", "remote"));
        List<ViewArchiveRegistration> listed = (List<ViewArchiveRegistration>) TestServer.jmx()
                .getAttribute(TestServer.manager("ViewArchiveConfigurationManager"), "RegisteredViewArchives");
        assertEquals(2, listed.size());
        for (ViewArchiveRegistration registration : listed) {
            assertEquals(registration.getName().equals("views") ? "local" : "remote", registration.getServer().getId());
        }

        manager.unregister(new ViewArchiveRegistration("views", local));
        assertNull(manager.getViewArchive("views", "local"));
        manager.unregisterAll(remote);
        assertEquals(0, manager.getRegisteredViewArchives().size());
    }
}
