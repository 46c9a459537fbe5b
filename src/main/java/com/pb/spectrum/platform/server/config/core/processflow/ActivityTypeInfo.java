package com.pb.spectrum.platform.server.config.core.processflow;

import java.io.Serializable;

/**
 * What metadata persisters are told about an activity type when it is registered: its stored id
 * and its name.
 */
public class ActivityTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    /**
     * Neither value is checked; a null id or name is kept and prints as "null" in toString, e.g.
     * "id=null, name=x".
     */
    public ActivityTypeInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "id=" + id + ", name=" + name;
    }
}
