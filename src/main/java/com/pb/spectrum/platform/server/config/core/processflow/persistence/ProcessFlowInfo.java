/*
 * Immutable holder that pairs a process flow's id and name with an exposed flag. The constructor
 * sets all three once, the getters only read them, and toString renders them.
 */
package com.pb.spectrum.platform.server.config.core.processflow.persistence;

public class ProcessFlowInfo {

    /**
     * Label string stored on this type; nothing in this class reads it.
     */
    public static final String PROCESS_FLOW_LABEL = "platform_ProcessFlow";

    private String id;
    private String name;
    private boolean exposed;

    public ProcessFlowInfo(String id, String name, boolean exposed) {
        this.id = id;
        this.name = name;
        this.exposed = exposed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isExposed() {
        return exposed;
    }

    @Override
    public String toString() {
        return "ProcessFlowInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", exposed=" + exposed +
                '}';
    }
}
