/*
 * Carries one key and value as an immutable SettingManager.Entry. Both fields are final and set
 * only by the constructor.
 */
package com.pb.spectrum.platform.server.config.core.setting;

import com.pb.spectrum.api.setting.SettingManager;

import java.io.Serializable;

/**
 * One key/value setting.
 */
public class Setting implements SettingManager.Entry, Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints as key=value, for example theme=dark; a null part prints as null.
        return key + "=" + value;
    }
}
