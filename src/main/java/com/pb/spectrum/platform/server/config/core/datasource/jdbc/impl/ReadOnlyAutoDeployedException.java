/*
 * Defines a DataSourceConfigurationException subtype, so handlers can tell this failure from other
 * configuration errors, offering message, cause and message-plus-cause constructors.
 */
package com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;

public class ReadOnlyAutoDeployedException
        extends DataSourceConfigurationException {

    public ReadOnlyAutoDeployedException(String msg) {
        super(msg);
    }

    public ReadOnlyAutoDeployedException(Throwable cause) {
        super(cause);
    }

    public ReadOnlyAutoDeployedException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
