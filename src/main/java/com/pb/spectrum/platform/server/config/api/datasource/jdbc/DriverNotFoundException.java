package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * No JDBC driver has the name asked for, or a connection names no driver.
 */
public class DriverNotFoundException extends DataSourceConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no cause. Callers catching DataSourceConfigurationException also catch this.
     */
    public DriverNotFoundException(String message) {
        super(message);
    }
}
