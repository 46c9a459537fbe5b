package com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;

/**
 * A JDBC connection or driver could not be stored because another one has its name.
 */
public class DuplicateNameException extends DataSourceConfigurationException {

    private static final long serialVersionUID = 1L;

    /**
     * This is a data source configuration failure, so handlers for that type also see name
     * clashes.
     */
    public DuplicateNameException(String message) {
        super(message);
    }
}
