package com.pb.spectrum.platform.server.config.core.setting;

import java.util.List;

/**
 * Settings kept per key under an application name and belonging to one user.
 */
public interface SettingConfigurationManager {
    void set(String user, Setting setting);
    void remove(String user, String key);
    void remove(String user);

    Setting get(String user, String key);
    List<Setting> get(String user);
}
