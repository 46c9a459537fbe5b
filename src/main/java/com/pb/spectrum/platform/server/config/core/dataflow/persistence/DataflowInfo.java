package com.pb.spectrum.platform.server.config.core.dataflow.persistence;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;

import java.io.Serializable;

/**
 * What metadata persisters are told about a dataflow version when it is saved, exposed,
 * unexposed or removed.
 */
public class DataflowInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final DataflowType type;
    /**
     * Only the exposed version of a dataflow carries true here.
     */
    private final boolean exposed;

    /**
     * @param id the id of the dataflow version
     * @param name the name of the dataflow
     * @param exposed whether the version is the exposed one
     */
    public DataflowInfo(String id, String name, DataflowType type, boolean exposed) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.exposed = exposed;
    }

    /** The id of the dataflow version. */
    public String getId() {
        return id;
    }

    /** The name of the dataflow. */
    public String getName() {
        return name;
    }

    /**
     * May be null; nothing here checks it.
     */
    public DataflowType getType() {
        return type;
    }

    public boolean isExposed() {
        return exposed;
    }

    @Override
    public String toString() {
        // Meant for log lines. Every field is printed, so a null id, name or type shows as the
        // word null.
        return "id=" + id + ", name=" + name + ", type=" + type + ", exposed=" + exposed;
    }
}
