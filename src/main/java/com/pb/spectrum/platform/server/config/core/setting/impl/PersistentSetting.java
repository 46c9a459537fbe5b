/*
 * Stores one value under a user, an application and a key. After construction, only the value can
 * change.
 */
package com.pb.spectrum.platform.server.config.core.setting.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A stored setting of one user for one application.
 */
@NodeEntity(name = "Setting")
public class PersistentSetting {

    /**
     * The id stays null here, because the store generates it.
     */
    @Id(autoGenerate = true)
    private String id;
    private String userId;
    private String application;
    private String key;
    private String value;

    public PersistentSetting(String userId, String application, String key, String value) {
        this.userId = userId;
        this.application = application;
        this.key = key;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Updates the value in place, while the user, application and key stay fixed.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
