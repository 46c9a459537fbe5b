// Stand-in for the platform's DataSourceRuntimeException: the data source runtime could not reach a
// database, or read from it what was asked.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

public class DataSourceRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSourceRuntimeException(String message) {
        super(message);
    }

    public DataSourceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
