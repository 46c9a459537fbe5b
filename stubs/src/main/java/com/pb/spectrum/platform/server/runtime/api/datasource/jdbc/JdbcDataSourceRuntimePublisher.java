// Stand-in for the platform's JdbcDataSourceRuntimePublisher: deploys JDBC drivers to the runtime,
// which is not rebuilt, so it keeps each driver's class name and URL template by driver name for
// JdbcDataSourceRuntimeProvider to open connections with. The driver class is loaded when a
// connection is opened, not here.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;

public class JdbcDataSourceRuntimePublisher extends JdbcDataSourceRuntimeProvider {

    /**
     * Deploys the driver, replacing one of the same name.
     *
     * @throws DataSourceRuntimeException if the driver has no name
     */
    public void deployDriver(DataSourceDriver driver) throws DataSourceRuntimeException {
        if (driver == null || driver.getName() == null) {
            throw new DataSourceRuntimeException("The JDBC driver has no name");
        }
        drivers.put(driver.getName(), new DeployedDriver(driver.getJdbcDriverClassName(),
                driver.getConnectionStringTemplate()));
    }

    public void undeployDriver(String name) {
        if (name != null) {
            drivers.remove(name);
        }
    }
}
