/*
 * Stores which monitors are on, which flows they cover and whether preview runs are monitored, as
 * one persisted node keyed by id. Both sets start empty, so a new configuration enables no monitor
 * and includes no flow.
 */
package com.pb.spectrum.platform.server.config.api.monitors;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Which monitors are on, which flows they watch, and whether preview runs are tracked.
 */
@NodeEntity(name = "MonitorConfiguration")
public class MonitorConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The included flow name that stands for every flow. */
    public static final String ALL_FLOWS = "*";

    @Id
    private String id;
    /**
     * Returned as the live set, with no setter, so monitors are switched on or off by changing
     * this set directly.
     */
    private Set<MonitorType> enabledMonitors = new HashSet<>();
    private Set<String> includedFlows = new HashSet<>();
    private boolean previewMonitorEnabled;

    public void setId(String id) {
        this.id = id;
    }

    public Set<MonitorType> getEnabledMonitors() {
        return enabledMonitors;
    }

    public boolean isEnabled(MonitorType monitor) {
        return enabledMonitors.contains(monitor);
    }

    public Set<String> getIncludedFlows() {
        return includedFlows;
    }

    /**
     * Keeps the given set itself, so a null here would make getIncludedFlows return null.
     */
    public void setIncludedFlows(Set<String> includedFlows) {
        this.includedFlows = includedFlows;
    }

    public boolean isPreviewMonitorEnabled() {
        return previewMonitorEnabled;
    }

    public void setPreviewMonitorEnabled(boolean previewMonitorEnabled) {
        this.previewMonitorEnabled = previewMonitorEnabled;
    }
}
