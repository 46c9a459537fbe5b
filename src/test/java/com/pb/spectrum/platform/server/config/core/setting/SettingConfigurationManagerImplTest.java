/*
 * Checks per-user settings storage in two ways. Through the manager implementation, the owner
 * comes from the Spring security context: with no authentication it is system, and after a login
 * the same keys are read and written for that user only. Through the SettingManager API, the owner
 * is passed explicitly. logOut runs after each test so a login does not leak into the next one.
 */
package com.pb.spectrum.platform.server.config.core.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.api.setting.SettingManager;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.setting.impl.SettingConfigurationManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class SettingConfigurationManagerImplTest {

    @After
    public void logOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void currentUserSettings() throws Exception {
        SettingConfigurationManagerImpl settings = TestServer.bean(SettingConfigurationManagerImpl.class);
        // Setting a key twice keeps one entry with the last value, hence 150 below and a size of 2
        // for zoom and grid.
        settings.set("designer", new Setting("zoom", "100"));
        settings.set("designer", new Setting("zoom", "150"));
        settings.set("designer", new Setting("grid", "on"));
        assertEquals("150", settings.get("designer", "zoom").getValue());
        assertEquals(2, settings.get("designer").size());
        // Nobody is logged in, so the settings belong to "system".
        assertEquals("on", settings.find("system", "designer", "grid").getValue());

        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("ann", "pw"));
        // The logged-in user sees nothing under zoom, although system holds 150 there.
        assertNull(settings.get("designer", "zoom"));
        settings.set("designer", new Setting("zoom", "75"));
        assertEquals("75", settings.find("ann", "designer", "zoom").getValue());
        settings.remove("designer", "zoom");
        assertNull(settings.get("designer", "zoom"));
    }

    @Test
    public void namedUserSettings() throws Exception {
        SettingManager settings = TestServer.bean(SettingManager.class);
        settings.persist("bob", "designer", "zoom", "120");
        settings.persist("bob", "designer", "zoom", "130");
        settings.persist("bob", "monitor", "refresh", "5");
        assertEquals("130", settings.find("bob", "designer", "zoom").getValue());
        // Only zoom is in the designer group; refresh sits under monitor.
        assertEquals(1, settings.find("bob", "designer").size());

        settings.remove("bob", "designer", "zoom");
        assertNull(settings.find("bob", "designer", "zoom"));
        // Removing by user alone clears every group of that user, monitor included.
        settings.remove("bob");
        assertTrue(settings.find("bob", "monitor").isEmpty());
    }
}
