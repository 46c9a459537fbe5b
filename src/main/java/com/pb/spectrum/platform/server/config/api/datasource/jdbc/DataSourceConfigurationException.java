package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * A JDBC data source connection or driver could not be found, read or changed as asked.
 */
public class DataSourceConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSourceConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public DataSourceConfigurationException(Throwable cause) {
        super(cause);
    }

    public DataSourceConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
