/*
 * Defines a DataSourceConfigurationException subtype that handlers can catch apart from other
 * configuration failures, with message, cause and message-plus-cause constructors.
 */
package com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;

public class DriverReferenceException extends DataSourceConfigurationException {

    public DriverReferenceException(String msg) {
        super(msg);
    }

    public DriverReferenceException(Throwable cause) {
        super(cause);
    }

    public DriverReferenceException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
