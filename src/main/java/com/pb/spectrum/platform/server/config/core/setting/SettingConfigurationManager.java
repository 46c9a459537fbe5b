/*
 * Stores and reads key/value settings grouped by application, with one bulk remove taking only a
 * user.
 */
package com.pb.spectrum.platform.server.config.core.setting;

import java.util.List;

public interface SettingConfigurationManager {
    void set(String application, Setting setting);
    void remove(String application, String key);
    void remove(String user);

    Setting get(String application, String key);
    List<Setting> get(String application);
}
