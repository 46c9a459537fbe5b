package com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;

/**
 * A JDBC driver could not be changed or removed because it is read-only.
 */
public class ReadOnlyException extends DataSourceConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * This is a data source configuration failure; only a message is kept, with no cause.
     */
    public ReadOnlyException(String message) {
        super(message);
    }
}
