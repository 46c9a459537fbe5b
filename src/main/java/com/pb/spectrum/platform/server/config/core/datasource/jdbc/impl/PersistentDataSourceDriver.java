/*
 * Persists a JDBC driver definition as a DataSourceDriver node indexed on name. It holds the
 * driver class name, connection string template, read-only and auto-deployed flags, and embedded
 * lists of parameters and driver URLs. Constructors and list setters turn a null list into an
 * empty one, and urls() converts each stored URL string into a java.net.URL. Stored-procedure
 * support is derived from whether a stored procedure class name is set.
 */
package com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverParameter;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverURL;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NodeEntity(name = "DataSourceDriver")
@Indexes(@Index(fields = "name"))
public class PersistentDataSourceDriver implements Serializable {

    /**
     * Marked for automatic generation by the persistence annotation when the entity is stored.
     */
    @Id(autoGenerate = true)
    private String id;
    @Property(name = "name")
    private String name;
    @Property(name = "autoDeployedName")
    private String autoDeployedName;
    @Property(name = "jdbcDriverClassName")
    private String jdbcDriverClassName;
    @Property(name = "connectionStringTemplate")
    private String connectionStringTemplate;
    @Property(name = "readOnly")
    private boolean readOnly;
    @Property(name = "autoDeployed")
    private boolean autoDeployed;

    /**
     * Starts as a mutable ArrayList; only the constructors and setters below replace it, possibly
     * with an immutable empty list.
     */
    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataSourceDriverParameter> parameters = new ArrayList<>();
    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataSourceDriverURL> driverURLs = new ArrayList<>();

    @Property(name = "storedProcedureClassName")
    private String storedProcedureClassName;

    /**
     * Leaves both lists as empty mutable ArrayLists and every other field null or false.
     */
    public PersistentDataSourceDriver() {
    }

    public PersistentDataSourceDriver(String id, String name,
            String autoDeployedName, String jdbcDriverClassName,
            String connectionStringTemplate, boolean readOnly,
            boolean autoDeployed, List<DataSourceDriverParameter> parameters) {
        this.id = id;
        this.name = name;
        this.autoDeployedName = autoDeployedName;
        this.jdbcDriverClassName = jdbcDriverClassName;
        this.connectionStringTemplate = connectionStringTemplate;
        this.readOnly = readOnly;
        this.autoDeployed = autoDeployed;
        // A null list becomes Collections.emptyList(), which is immutable, so adding to
        // getParameters() afterwards throws UnsupportedOperationException. A non-null list is kept
        // by reference, not copied.
        this.parameters = parameters == null ? Collections.emptyList() : parameters;
    }

    public PersistentDataSourceDriver(String id, String name,
            String autoDeployedName, String jdbcDriverClassName,
            String connectionStringTemplate, boolean readOnly,
            boolean autoDeployed, List<DataSourceDriverParameter> parameters,
            List<DataSourceDriverURL> urls) {
        // Delegates the shared fields, then replaces driverURLs; storedProcedureClassName stays
        // null in both constructors, so isSupportsStoredProcedures() is false until its setter
        // runs.
        this(id, name, autoDeployedName, jdbcDriverClassName,
                connectionStringTemplate, readOnly, autoDeployed, parameters);
        this.driverURLs = urls == null ? Collections.emptyList() : urls;
    }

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

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public void setJdbcDriverClassName(String jdbcDriverClassName) {
        this.jdbcDriverClassName = jdbcDriverClassName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getConnectionStringTemplate() {
        return connectionStringTemplate;
    }

    public void setConnectionStringTemplate(String connectionStringTemplate) {
        this.connectionStringTemplate = connectionStringTemplate;
    }

    /**
     * Returns the held list itself, so a caller's changes alter this driver.
     */
    public List<DataSourceDriverParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<DataSourceDriverParameter> parameters) {
        this.parameters = parameters == null ? Collections.emptyList() : parameters;
    }

    public List<DataSourceDriverURL> getDriverURLs() {
        return driverURLs;
    }

    public void setDriverURLs(List<DataSourceDriverURL> urls) {
        // Same null rule as setParameters: null gives an immutable empty list, anything else is
        // kept by reference.
        this.driverURLs = urls != null ? urls : Collections.emptyList();
    }

    public String getStoredProcedureClassName() {
        return storedProcedureClassName;
    }

    public void setStoredProcedureClassName(String storedProcedureClassName) {
        this.storedProcedureClassName = storedProcedureClassName;
    }

    /**
     * True exactly when a stored procedure class name is set; an empty string still counts as
     * support.
     */
    public boolean isSupportsStoredProcedures() {
        return storedProcedureClassName != null;
    }

    /**
     * Builds a new list on each call, and a null driverURLs yields an empty one. A single
     * malformed entry throws MalformedURLException, so no partial list is returned.
     */
    public List<URL> urls() throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        if (driverURLs != null) {
            for (DataSourceDriverURL dsdu : driverURLs) {
                urls.add(new URL(dsdu.getURL()));
            }
        }
        return urls;
    }

    public String getAutoDeployedName() {
        return autoDeployedName;
    }

    public void setAutoDeployedName(String autoDeployedName) {
        this.autoDeployedName = autoDeployedName;
    }

    public boolean isAutoDeployed() {
        return autoDeployed;
    }

    public void setAutoDeployed(boolean autoDeployed) {
        this.autoDeployed = autoDeployed;
    }

    /**
     * Leaves out driverURLs and storedProcedureClassName.
     */
    @Override
    public String toString() {
        return "DataSourceDriver{" + "id=" + id + ", name=" + name
                + ", autoDeployedName=" + autoDeployedName
                + ", jdbcDriverClassName=" + jdbcDriverClassName
                + ", connectionStringTemplate=" + connectionStringTemplate
                + ", readOnly=" + readOnly + ", autoDeployed=" + autoDeployed
                + ", parameters=" + parameters + '}';
    }
}
