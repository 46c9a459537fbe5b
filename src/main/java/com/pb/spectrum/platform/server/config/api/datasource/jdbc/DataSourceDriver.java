package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A JDBC driver connections are made through: its driver class, the template of its connection
 * URL, its parameters, the archives its classes are loaded from and the class that runs its
 * stored procedures. A driver deployed with the server is auto-deployed under a fixed name, and
 * a read-only driver cannot be changed.
 */
public class DataSourceDriver implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Set only through its setter; both constructors leave it null.
     */
    private String autoDeployedName;
    private String jdbcDriverClassName;
    private String connectionStringTemplate;
    /**
     * Both flags start false; the full constructor sets readOnly only, and autoDeployed changes
     * only through its setter.
     */
    private boolean readOnly;
    private boolean autoDeployed;
    /**
     * Never null: both lists start empty, and their setters put an empty list in place of null.
     */
    private List<DataSourceDriverParameter> parameters = new ArrayList<>();
    private List<DataSourceDriverURL> driverURLs = new ArrayList<>();
    private String storedProcedureClassName;

    public DataSourceDriver() {
    }

    /**
     * Leaves autoDeployedName, driverURLs and storedProcedureClassName unset. Parameters go
     * through setParameters, so a null list becomes an empty one.
     */
    public DataSourceDriver(String id, String name, String jdbcDriverClassName, String connectionStringTemplate,
            boolean readOnly, List<DataSourceDriverParameter> parameters) {
        this.id = id;
        this.name = name;
        this.jdbcDriverClassName = jdbcDriverClassName;
        this.connectionStringTemplate = connectionStringTemplate;
        this.readOnly = readOnly;
        setParameters(parameters);
    }

    /** The store's id of the driver; null for a deployed driver never stored. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the driver was deployed under; it stays when the driver is renamed. */
    public String getAutoDeployedName() {
        return autoDeployedName;
    }

    public void setAutoDeployedName(String autoDeployedName) {
        this.autoDeployedName = autoDeployedName;
    }

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public void setJdbcDriverClassName(String jdbcDriverClassName) {
        this.jdbcDriverClassName = jdbcDriverClassName;
    }

    /** The connection URL with ${name} tokens for the connection's options; null for none. */
    public String getConnectionStringTemplate() {
        return connectionStringTemplate;
    }

    public void setConnectionStringTemplate(String connectionStringTemplate) {
        this.connectionStringTemplate = connectionStringTemplate;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isAutoDeployed() {
        return autoDeployed;
    }

    public void setAutoDeployed(boolean autoDeployed) {
        this.autoDeployed = autoDeployed;
    }

    /** The parameters, in order; an empty list when none are set. */
    public List<DataSourceDriverParameter> getParameters() {
        // Returns the list itself, so callers may add or remove parameters in place.
        return parameters;
    }

    /** Sets the parameters; null clears them. */
    public void setParameters(List<DataSourceDriverParameter> parameters) {
        // The given list is kept, not copied, so later changes to it show in the driver.
        this.parameters = parameters == null ? new ArrayList<>() : parameters;
    }

    /** The archive locations, in order; an empty list when none are set. */
    public List<DataSourceDriverURL> getDriverURLs() {
        return driverURLs;
    }

    /** Sets the archive locations; null clears them. */
    public void setDriverURLs(List<DataSourceDriverURL> driverURLs) {
        // The given list is kept, not copied, as with the parameters.
        this.driverURLs = driverURLs == null ? new ArrayList<>() : driverURLs;
    }

    /** The class that runs stored procedures; null when the driver runs none. */
    public String getStoredProcedureClassName() {
        return storedProcedureClassName;
    }

    public void setStoredProcedureClassName(String storedProcedureClassName) {
        this.storedProcedureClassName = storedProcedureClassName;
    }

    /**
     * Lists neither the archive locations nor the stored procedure class name.
     */
    @Override
    public String toString() {
        return "DataSourceDriver{id=" + id + ", name=" + name + ", autoDeployedName=" + autoDeployedName
                + ", jdbcDriverClassName=" + jdbcDriverClassName + ", connectionStringTemplate="
                + connectionStringTemplate + ", readOnly=" + readOnly + ", autoDeployed=" + autoDeployed
                + ", parameters=" + parameters + '}';
    }
}
