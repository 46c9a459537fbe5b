package com.pb.spectrum.platform.server.config.api.monitors;

/**
 * The monitors that can be switched on and off.
 */
public enum MonitorType {
    /**
     * Each value is switched by its presence in MonitorConfiguration's enabled set.
     */
    StageUsage, ServiceRequest
}
