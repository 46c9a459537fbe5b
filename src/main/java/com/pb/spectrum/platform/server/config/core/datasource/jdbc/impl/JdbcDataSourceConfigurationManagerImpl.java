/*
 * Keeps JDBC driver and data source connection configuration consistent across three stores: an
 * in-memory map of deployed drivers, persisted driver entities reached through the EntityManager,
 * and resource connection definitions held by the resource connection configuration manager.
 * Drivers come in by two routes. deployDriver keeps them in memory, overlaid by a persisted record
 * when one matches. createDriver persists them, grants an ACE, registers them and publishes them
 * to the runtime. Each registered driver becomes a resource connection type under the
 * "Platform.JdbcDataSourceResourceConnectionFactory" factory, and each data source connection is
 * stored as a definition of that type named after its driver. Testing and metadata calls convert a
 * connection into a runtime JdbcDataSourceConnection and delegate to the runtime provider.
 */
package com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationException;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.connection.jdbc.JdbcProperties;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DriverNotFoundException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.connection.ResourceConnectionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.datasource.jdbc.JdbcDataSourceConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceEntity;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceRuntimeProvider;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceRuntimePublisher;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(
        objectName = "com.pb.spectrum.platform.config:manager=JdbcDataSourceConfigurationManager",
        description = "JDBC Data Source Configuration Manager"
)
@PersistentManager
public class JdbcDataSourceConfigurationManagerImpl implements JdbcDataSourceConfigurationManager {
    /**
     * The logger is created from the interface class, so output appears under the interface's
     * category rather than this implementation's.
     */
    private static final Logger logger = LoggerFactory.getLogger(JdbcDataSourceConfigurationManager.class);

    /**
     * Audit object types: this one labels connection create, update and delete events, and
     * OBJECT_TYPE_DRIVER labels the driver events.
     */
    private static final String OBJECT_TYPE = "JDBCConfiguration";
    private static final String OBJECT_TYPE_DRIVER = "JDBCDriver";

    /**
     * Publishes driver deploy and undeploy to the runtime; start, createDriver, updateDriver and
     * deleteDriver all go through it.
     */
    private JdbcDataSourceRuntimePublisher dataSourceRuntimePublisher;
    /**
     * Used for the connection-level calls (test, entity metadata, item search, quote identifier)
     * once a connection is converted to its runtime form.
     */
    private JdbcDataSourceRuntimeProvider dataSourceRuntimeProvider;
    private EntityManager entityManager;
    private AclConfigurationManager aclConfigurationManager;
    private ResourceConnectionConfigurationManager resourceConnectionConfigurationManager;

    /**
     * Exposed over JMX through getMaxItems and setMaxItems; the setter replaces zero or negative
     * values with the default of 2000.
     */
    @PersistentAttribute
    private int maxItems = 2000;

    /**
     * Keyed by driver name as it stood when deployDriver stored it, after any persisted overlay.
     * createDriver does not add here, so persisted drivers reach listings through the entity query
     * instead. Being a ConcurrentHashMap, it can be copied or iterated while deployDriver or
     * undeployDriver change it without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, DataSourceDriver> deployedDrivers = new ConcurrentHashMap<>();

    public void setDataSourceRuntimePublisher(JdbcDataSourceRuntimePublisher runtimePublisher) {
        this.dataSourceRuntimePublisher = runtimePublisher;
    }

    public void setDataSourceRuntimeProvider(JdbcDataSourceRuntimeProvider dataSourceRuntimeProvider) {
        this.dataSourceRuntimeProvider = dataSourceRuntimeProvider;
    }

    public void setAclConfigurationManager(AclConfigurationManager mgr) {
        this.aclConfigurationManager = mgr;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setResourceConnectionConfigurationManager(ResourceConnectionConfigurationManager resourceConnectionConfigurationManager) {
        this.resourceConnectionConfigurationManager = resourceConnectionConfigurationManager;
    }

    /**
     * The entity class must be registered before the query below can select it. Persisted
     * auto-deployed records are skipped here because deployDriver picks them up when their driver
     * arrives.
     */
    @SystemMethod
    public void start() {

        // Register persistent driver with the EntityManager
        entityManager.registerEntity(PersistentDataSourceDriver.class);

        // For each persisted driver that is NOT auto-deployed add a resource connection to the manager
        // and deploy the driver to the runtime provider
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();
        // No where clause, so every persisted driver is read before the auto-deployed filter is
        // applied in memory.
        Select select = statementBuilder.select(PersistentDataSourceDriver.class);
        Query<PersistentDataSourceDriver> query = entityManager.createQuery(select);
        query.execute().asList().stream().filter(driver ->
                !driver.isAutoDeployed()
        ).forEach(driver -> {
            DataSourceDriver dataSourceDriver = convert(driver);
            // Registration happens before publishing, so if publishing fails the connection type
            // stays registered while the driver is missing from the runtime.
            this.registerResourceConnection(dataSourceDriver);
            try {
                // A failure for one driver is logged and the loop goes on, so one bad driver does
                // not stop the others or start itself.
                dataSourceRuntimePublisher.deployDriver(dataSourceDriver);
            } catch (DataSourceRuntimeException ex) {
                logger.error("Unable to deploy driver [" + dataSourceDriver.getName() + "]", ex);
            }
        });
    }

    /**
     * A null driver is logged, not thrown, so callers get no signal that nothing was deployed.
     */
    public void deployDriver(DataSourceDriver driver) {
        if (driver != null) {

            // Point an auto-deployed driver to its persisted data, if any
            if (driver.isAutoDeployed()) {
                try {
                    // Queries the persisted "autoDeployedName" field, then falls back to the
                    // in-memory map by key. A null auto-deployed name throws
                    // IllegalArgumentException before the query, and the catch below does not take
                    // it.
                    DataSourceDriver driverPersistent = loadDeployedDriverByName(driver.getAutoDeployedName());
                    // When a record is found, its name, template, id, parameters and stored
                    // procedure class replace the deployed driver's own. Class name, driver URLs,
                    // read-only flag and auto-deployed name stay as deployed. A driver arriving
                    // with auto-deployed name "x", whose persisted record is now named "y", is
                    // stored and registered as "y".
                    if (driverPersistent != null) {
                        driver.setName(driverPersistent.getName());
                        driver.setConnectionStringTemplate(driverPersistent.getConnectionStringTemplate());
                        driver.setId(driverPersistent.getId());
                        driver.setParameters(driverPersistent.getParameters());
                        driver.setStoredProcedureClassName(driverPersistent.getStoredProcedureClassName());
                    }
                } catch (DataSourceConfigurationException ce) {
                    // Lookup failed, so deploy the driver as given
                }
            }

            // Add deployed driver
            if (deployedDrivers.containsKey(driver.getName())) {
                // Uses the name after the overlay above, so two auto-deployed drivers whose
                // records share a name replace each other here.
                logger.warn("Driver with name [" + driver.getName() + "] already exists.  Overwriting existing driver.");
            }
            deployedDrivers.put(driver.getName(), driver);

            logger.info("Deployed JDBC driver: " + driver.getName());

            // Register driver with resource connection configuration manager
            registerResourceConnection(driver);
        } else {
            logger.error("Attempt to deploy a null driver");
        }
    }

    /**
     * The connection name is the driver name, and the factory class string must match the one in
     * the ResourceConnectionType values built in undeployDriver, deleteDriver and convert.
     * Otherwise connections could not be resolved or unregistered against this registration.
     */
    private void registerResourceConnection(DataSourceDriver driver) {

        ResourceConnectionDescriptor descriptor = new ResourceConnectionDescriptor();
        descriptor.setConnectionName(driver.getName());
        descriptor.setSecurityType("Resource Connection.Jdbc Driver");
        descriptor.setConnectionFactoryClass("Platform.JdbcDataSourceResourceConnectionFactory");

        List<PropertyMetadata> properties = new ArrayList<>();

        // isNotBlank treats null, empty and whitespace-only as blank. A driver with template "   "
        // therefore gets only the three default properties URL, USERNAME and PASSWORD.
        if (StringUtils.isNotBlank(driver.getConnectionStringTemplate())) {
            // Template-derived properties come first and parameter properties after, so the
            // descriptor keeps that order. getParameters must be non-null here because it is
            // streamed.
            properties.addAll(JdbcProperties.CONNECTION.getPropertiesMetadata(driver.getConnectionStringTemplate()));

            // add parameters to properties
            properties.addAll(driver.getParameters().stream().map(JdbcProperties.CONNECTION::getPropertyMetadata).collect(Collectors.toList()));
        } else {
            // add default properties
            properties.add(JdbcProperties.CONNECTION.URL);
            properties.add(JdbcProperties.CONNECTION.USERNAME);
            properties.add(JdbcProperties.CONNECTION.PASSWORD);
        }

        descriptor.setProperties(properties);

        resourceConnectionConfigurationManager.registerResourceConnection(
                descriptor
        );
    }

    /**
     * Only the in-memory map and the connection registration are touched. Neither the runtime
     * publisher nor the persisted record is changed.
     */
    public void undeployDriver(String name) {
        try {
            DataSourceDriver driver = this.deployedDrivers.get(name);
            // When no map entry exists, the given name is still used for unregistering, so a
            // connection type registered by start for a persisted driver can also be removed this
            // way.
            String driverName = name;
            if (driver != null) {
                driverName = driver.getName();

                // Remove driver from list of deployed drivers
                this.deployedDrivers.remove(name);
            }

            // Unregister driver from resource connection configuration manager
            resourceConnectionConfigurationManager.unregisterResourceConnection(
                    new ResourceConnectionType("Platform.JdbcDataSourceResourceConnectionFactory", driverName)
            );

            logger.info("Undeployed JDBC driver: " + name);

        } catch (ResourceConnectionException e) {
            logger.error("Error Unregister Resource Connection " + e.getMessage());
        }
    }

    /**
     * The permission check runs against the connection name in the "Resource Connection.Data
     * Source" domain before any validation.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#dataSourceConnection.name, 'Resource Connection.Data Source', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#dataSourceConnection.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void createConnection(DataSourceConnection dataSourceConnection) throws DataSourceConfigurationException {
        if (dataSourceConnection == null) throw new IllegalArgumentException("dataSourceConnection cannot be null");
        // getOptions must be non-null because validateDataSource calls containsKey on it. The
        // connection's driver must also be non-null, since convert reads its name.
        validateDataSource(dataSourceConnection.getOptions());

        try {
            ResourceConnectionDefinition definition = convert(dataSourceConnection);
            this.resourceConnectionConfigurationManager.createConnectionDefinition(definition);
        } catch (com.pb.spectrum.platform.server.config.core.connection.impl.DuplicateNameException dupEx) {
            throw new DuplicateNameException("Connection named [" + dataSourceConnection.getName() + "] already exists");
        } catch (ResourceConnectionConfigurationException ex) {
            throw new DataSourceConfigurationException(ex);
        }
    }

    @Override
    @ManagedOperation(description = "Deletes a datasource connection")
    @ManagedOperationParameter(name = "name", description = "Name of Connection")
    @Transactional
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Data Source', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void deleteConnection(String name) throws DataSourceConfigurationException {
        if (name == null) throw new IllegalArgumentException("name cannot be null");

        try {
            // Deletion is scoped to the factory type, so only JDBC data source definitions with
            // this name are affected.
            this.resourceConnectionConfigurationManager.deleteConnectionDefinitionType(name, "Platform.JdbcDataSourceResourceConnectionFactory");
        } catch (Exception e) {
            String message = "Exception while deleting DataSource connection: " + name + ": " + e.getMessage();
            // The failure is logged only at trace level; the caller sees it through the wrapped
            // exception with the name and cause message.
            logger.trace(message, e);
            throw new DataSourceConfigurationException(message, e);
        }

    }

    /**
     * Works in two phases. It first rejects a name already held by a different id, then loads the
     * stored definition by id and overwrites its name, type and options.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#dataSourceConnection.name, 'Resource Connection.Data Source', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#dataSourceConnection.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void updateConnection(DataSourceConnection dataSourceConnection) throws DataSourceConfigurationException {
        if (dataSourceConnection == null) throw new IllegalArgumentException("dataSourceConnection cannot be null");
        validateDataSource(dataSourceConnection.getOptions());
        ResourceConnectionDefinition definition = convert(dataSourceConnection);

        // Check for duplicate name
        ResourceConnectionDefinition resourceConnectionDefinition;
        try {
            // Looks up by the new type and name. A hit with another id means the name is taken, so
            // renaming connection 7 to a name held by connection 9 fails. Saving connection 7
            // under its own name passes.
            resourceConnectionDefinition = this.resourceConnectionConfigurationManager.getResourceConnectionDefinitionByName(
                    definition.getResourceConnectionType(),
                    definition.getName()
            );

            if (resourceConnectionDefinition != null && !resourceConnectionDefinition.getId().equals(dataSourceConnection.getId()))
                throw new DuplicateNameException("Exception while updating DataSource connection: DataSource connection name already exists in database - " + dataSourceConnection.getName());
        } catch (ResourceConnectionConfigurationException ex) {
            throw new DataSourceConfigurationException("Exception while updating DataSource connection: " + ex.getMessage(), ex);
        }

        // Update connection definition
        try {
            // get the db resource definition for connection
            resourceConnectionDefinition = this.resourceConnectionConfigurationManager.listResourceConnectionDefinitionsType("Platform.JdbcDataSourceResourceConnectionFactory").stream()
                    .filter(d -> d.getId().equals(dataSourceConnection.getId())).findFirst().orElse(null);
            // This exception is thrown inside the try, so the catch below re-wraps it with the
            // "Exception while updating" prefix.
            if (resourceConnectionDefinition == null) {
                throw new DataSourceConfigurationException("Unable to load datasource connection [" + dataSourceConnection.getName() + "]");
            }

            // Change name and resource type and options
            resourceConnectionDefinition.setName(definition.getName());
            // Replacing the type moves the connection to another driver when the caller changed
            // drivers, since the type is named after the driver.
            resourceConnectionDefinition.setResourceConnectionType(definition.getResourceConnectionType());
            resourceConnectionDefinition.setOptions(definition.getOptions());

            this.resourceConnectionConfigurationManager.updateConnectionDefinition(
                    resourceConnectionDefinition
            );

        } catch (Exception ex) {
            throw new DataSourceConfigurationException("Exception while updating DataSource connection: " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when no connection has the name; duplicates raise an exception from
     * loadConnectionByName.
     */
    @Override
    @ManagedOperation(description = "Returns a DataSourceConnection by its name")
    @ManagedOperationParameter(name = "name", description = "Connection Name")
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Data Source', 'READ')")
    public DataSourceConnection getConnectionByName(String name) throws DataSourceConfigurationException {
        return loadConnectionByName(name);
    }

    @ManagedAttribute(description = "Returns all DataSourceConnections")
    @PostFilter("hasPermission(filterObject.name, 'Resource Connection.Data Source', 'READ')")
    public List<DataSourceConnection> listConnections() {
        List<ResourceConnectionDefinition> definition = this.resourceConnectionConfigurationManager.listResourceConnectionDefinitionsType("Platform.JdbcDataSourceResourceConnectionFactory");
        List<DataSourceConnection> result = new ArrayList<>();
        definition.forEach(d -> {
            try {
                // A failed conversion, such as a driver lookup that throws, is logged and skipped,
                // so one broken connection does not fail the whole listing.
                result.add(convert(d));
            } catch (DataSourceConfigurationException e) {
                logger.warn("Unable to load connection: " + d.getName(), e);
            }
        });
        return result;
    }

    /**
     * Read-only drivers pass the filter without any permission check; others need READ on their
     * name.
     */
    @ManagedOperation(description = "List of all datasource drivers")
    @PostFilter("filterObject.readOnly or hasPermission(filterObject.name, 'Resource Connection.Jdbc Driver', 'READ')")
    public List<DataSourceDriver> listDataSourceDrivers() {
        // Starts from a copy of the in-memory drivers, then persisted drivers overwrite entries
        // with the same name. If both hold "A", the persisted "A" is returned.
        Map<String, DataSourceDriver> drivers = new HashMap<>(deployedDrivers);

        Select select = entityManager.createStatementBuilder().select(PersistentDataSourceDriver.class);
        Query<PersistentDataSourceDriver> query = entityManager.createQuery(select);
        List<PersistentDataSourceDriver> persistedDrivers = query.execute().asList();
        persistedDrivers.forEach(driver ->
                drivers.put(driver.getName(), this.convert(driver))
        );
        // Every persisted driver is included, auto-deployed ones too, keyed by their persisted
        // name.
        return new ArrayList<>(drivers.values());
    }

    /**
     * convertToRuntime throws DriverNotFoundException before the provider is called when the
     * connection has no driver. Only DataSourceRuntimeException from the provider is wrapped here.
     */
    @Override
    public void testConnection(DataSourceConnection dataSourceConnection) throws DataSourceConfigurationException {
        try {
            JdbcDataSourceConnection connection = convertToRuntime(dataSourceConnection);
            dataSourceRuntimeProvider.testConnection(connection);
        } catch (DataSourceRuntimeException dataSourceRuntimeException) {
            throw new DataSourceConfigurationException(dataSourceRuntimeException);
        }
    }

    /**
     * The path is passed to the provider unchanged; resolving it is left to the runtime side.
     */
    @Override
    public DataSourceEntity getEntityMetadata(DataSourceConnection dataSourceConnection, String path) throws DataSourceConfigurationException {
        try {
            JdbcDataSourceConnection connection = convertToRuntime(dataSourceConnection);
            return dataSourceRuntimeProvider.getEntityMetadata(connection, path);
        } catch (DataSourceRuntimeException dataSourceRuntimeException) {
            throw new DataSourceConfigurationException(dataSourceRuntimeException);
        }
    }

    /**
     * The path, filter and access values go to the provider unchanged, and the provider's result
     * set is returned as is.
     */
    @Override
    public Set<DataSourceItem> findDataSourceItems(DataSourceConnection dataSourceConnection, String path, String filter, int access) throws DataSourceConfigurationException {
        try {
            JdbcDataSourceConnection connection = convertToRuntime(dataSourceConnection);
            return dataSourceRuntimeProvider.findDataSourceItems(connection, path, filter, access);
        } catch (DataSourceRuntimeException dataSourceRuntimeException) {
            throw new DataSourceConfigurationException(dataSourceRuntimeException);
        }
    }

    /**
     * Needs a live runtime connection, so the same driver and runtime failures apply as in
     * testConnection.
     */
    @Override
    public String getQuoteIdentifier(DataSourceConnection dataSourceConnection) throws DataSourceConfigurationException {
        try {
            JdbcDataSourceConnection connection = convertToRuntime(dataSourceConnection);
            return dataSourceRuntimeProvider.getQuoteIdentifier(connection);
        } catch (DataSourceRuntimeException dataSourceRuntimeException) {
            throw new DataSourceConfigurationException(dataSourceRuntimeException);
        }
    }

    /**
     * Returns a snapshot of the in-memory drivers only, with no permission filter, so persisted
     * drivers created through createDriver do not appear.
     */
    @ManagedOperation(description = "List of deployed datasource drivers")
    public List<DataSourceDriver> listDeployedDrivers() {
        return new ArrayList<>(deployedDrivers.values());
    }

    @ManagedOperation(description = "Returns a DataSourceDriver by its name")
    @ManagedOperationParameter(name = "name", description = "DataSourceDriver Name")
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Jdbc Driver', 'READ')")
    public DataSourceDriver getDriverByName(String name) throws DataSourceConfigurationException {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        return loadDriverByName(name);
    }

    /**
     * Scans only in-memory drivers by auto-deployed name and ignores persisted records. If several
     * share the name, the first one in the map's unspecified iteration order is returned.
     */
    private DataSourceDriver getDriverByDeployedNameInternal(String name) throws DataSourceConfigurationException {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        return deployedDrivers.values().stream().filter(d -> name.equals(d.getAutoDeployedName()))
                .findFirst().orElse(null);
    }

    /**
     * Steps run in order: duplicate check, persist, ACE, registration, runtime publish. The driver
     * is not added to the in-memory map.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#dataSourceDriver.name, 'Resource Connection.Jdbc Driver', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#dataSourceDriver.name", objectType = OBJECT_TYPE_DRIVER, tags = "Configuration")
    public void createDriver(DataSourceDriver dataSourceDriver) throws DataSourceConfigurationException {
        //Validate driver
        if (dataSourceDriver == null) {
            throw new IllegalArgumentException("dataSourceDriver cannot be null");
        }
        if (dataSourceDriver.getName() == null) {
            throw new IllegalArgumentException("dataSourceDriver name cannot be null");
        }

        //Check if the driver name has already been created
        if (loadDriverByName(dataSourceDriver.getName()) != null) {
            throw new DuplicateNameException("Exception while creating DataSource driver: DataSource driver name already exists in database: " + dataSourceDriver.getName());
        }

        //Persist driver metadata
        try {
            //Persist driver
            entityManager.persist(convert(dataSourceDriver));

            //Create ACE for driver
            aclConfigurationManager.createAce("Resource Connection.Jdbc Driver", dataSourceDriver.getName());

            //Register driver with resource connection configuration manager
            registerResourceConnection(dataSourceDriver);

            //Deploy driver to runtime provider
            dataSourceRuntimePublisher.deployDriver(dataSourceDriver);
        } catch (DataSourceRuntimeException ex) {
            throw new DataSourceConfigurationException(ex);
        }
    }

    @Override
    @Transactional
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Jdbc Driver', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#name", objectType = OBJECT_TYPE_DRIVER, tags = "Configuration")
    public void deleteDriver(String name) throws DataSourceConfigurationException {
        //Get driver metadata to delete
        String message = "Exception while deleting DataSource driver: ";
        // Resolves the persisted record first and the in-memory driver second, so a persisted
        // driver is the one checked and removed.
        DataSourceDriver dataSourceDriver = loadDriverByName(name);
        if (dataSourceDriver == null) {
            throw new DriverNotFoundException("A driver with name '" + name + "' cannot be found");
        }

        //Check if driver is in use
        List<ResourceConnectionDefinition> resourceConnection = resourceConnectionConfigurationManager.listResourceConnectionDefinitionsTypeName(dataSourceDriver.getName());
        // Any connection typed by this driver's name blocks deletion, and the exception lists
        // them. The checks below therefore run only for unused drivers.
        if (resourceConnection.size() > 0) {
            List<String> listNames = resourceConnection.stream().map(ResourceConnectionDefinition::getName).collect(Collectors.toList());
            throw createDriverReferenceException(message, listNames);
        }

        //Check if driver is read-only
        //Check if driver is auto-deployed
        if (dataSourceDriver.isReadOnly()) {
            throw new ReadOnlyException(message + " DataSource driver is read-only: " + dataSourceDriver.getName());
        }

        if (dataSourceDriver.isAutoDeployed()) {
            throw new ReadOnlyAutoDeployedException(message + " DataSource driver deployed and read-only: " + dataSourceDriver.getName());
        }

        //Delete driver metadata
        try {
            //Delete driver from runtime provider
            dataSourceRuntimePublisher.undeployDriver(dataSourceDriver.getName());

            //Unregister driver from resource connection configuration manager
            resourceConnectionConfigurationManager.unregisterResourceConnection(
                    new ResourceConnectionType("Platform.JdbcDataSourceResourceConnectionFactory", dataSourceDriver.getName())
            );

            //Delete driver from data store
            entityManager.remove(PersistentDataSourceDriver.class, dataSourceDriver.getId());

            //Delete ACE for driver
            aclConfigurationManager.deleteAce("Resource Connection.Jdbc Driver", name);

        } catch (Exception ex) {
            throw new DataSourceConfigurationException(ex);
        }

    }

    /**
     * Auto-deployed drivers may be updated, unlike in deleteDriver, but read-only ones may not.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#dataSourceDriver.name, 'Resource Connection.Jdbc Driver', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#dataSourceDriver.name", objectType = OBJECT_TYPE_DRIVER, tags = "Configuration")
    public void updateDriver(DataSourceDriver dataSourceDriver) throws DataSourceConfigurationException {

        //Validate driver
        if (dataSourceDriver == null) {
            throw new IllegalArgumentException("dataSourceDriver cannot be null");
        }
        if (dataSourceDriver.getName() == null) {
            throw new IllegalArgumentException("dataSourceDriver name cannot be null");
        }

        String message = "Exception while updating DataSource driver: ";

        //Get driver metadata to update
        DataSourceDriver currentDataSourceDriver;
        if (dataSourceDriver.isAutoDeployed()) {
            // Here the current driver is the very object held in the in-memory map, so the setters
            // below change that entry in place.
            currentDataSourceDriver = getDriverByDeployedNameInternal(dataSourceDriver.getAutoDeployedName());
        } else {
            currentDataSourceDriver = loadDriverByName(dataSourceDriver.getName());
        }

        if (currentDataSourceDriver == null) {
            throw new DriverNotFoundException("A driver with name '" + dataSourceDriver.getName() + "' name cannot be found");
        }

        // Renaming is caught by this check. Renaming driver 5 from "A" to "B" either finds no "B"
        // and fails as not found, or finds another id under "B" and fails here.
        if (!currentDataSourceDriver.getId().equals(dataSourceDriver.getId())) {
            throw new DataSourceConfigurationException("Driver names cannot be changed");
        }

        //Check if driver is read-only
        if (currentDataSourceDriver.isReadOnly()) {
            throw new ReadOnlyException(message + " DataSource driver is read-only: " + dataSourceDriver.getName());
        }

        //Save changes to driver
        try {

            // Only id, name, class name, template, parameters and URLs are copied; read-only,
            // auto-deployed, auto-deployed name and stored procedure class keep their current
            // values.
            currentDataSourceDriver.setId(dataSourceDriver.getId());
            currentDataSourceDriver.setName(dataSourceDriver.getName());
            currentDataSourceDriver.setJdbcDriverClassName(dataSourceDriver.getJdbcDriverClassName());
            currentDataSourceDriver.setConnectionStringTemplate(dataSourceDriver.getConnectionStringTemplate());
            currentDataSourceDriver.setParameters(dataSourceDriver.getParameters());
            currentDataSourceDriver.setDriverURLs(dataSourceDriver.getDriverURLs());

            //Persist driver
            entityManager.persist(convert(currentDataSourceDriver));

            //Update resource connection configuration manager
            registerResourceConnection(currentDataSourceDriver);

            //Deploy driver to runtime provider
            dataSourceRuntimePublisher.deployDriver(currentDataSourceDriver);

        } catch (Exception ex) {
            throw new DataSourceConfigurationException(ex);
        }

    }

    @ManagedAttribute(description = "Set the maximum number of datasource items returned")
    public void setMaxItems(int maxItems) {
        // Zero or negative input resets to the default: setMaxItems(0) and setMaxItems(-5) both
        // give 2000, while 500 stays 500.
        this.maxItems = maxItems > 0 ? maxItems : 2000;
        logger.debug("MaxItems set to " + this.maxItems);
    }

    @ManagedAttribute(description = "Get the maximum number of datasource items returned")
    public int getMaxItems() {
        return maxItems;
    }

    //  P R I V A T E   M E T H O D S

    private DataSourceConnection loadConnectionByName(String name) throws DataSourceConfigurationException {
        if (name == null) throw new IllegalArgumentException("name cannot be null");

        try {


            // Lists every definition of the factory type and filters by exact name in memory. No
            // match returns null, one is converted and more than one throws.
            List<ResourceConnectionDefinition> definitions = this.resourceConnectionConfigurationManager.listResourceConnectionDefinitionsType("Platform.JdbcDataSourceResourceConnectionFactory").stream().filter(d -> name.equals(d.getName())).collect(Collectors.toList());

            DataSourceConnection connection = null;

            if (definitions.size() == 1) {
                connection = convert(definitions.get(0));
                logger.debug("Found connection [{}]", connection);
            } else if (definitions.size() == 0) {
                logger.debug("No datasource connection returned");
            } else {
                logger.error("More than 1 datasource connection was returned");
                throw new DataSourceConfigurationException("More than 1 datasource connection was returned");
            }

            return connection;

        } catch (DataSourceConfigurationException e) {
            // Rethrown unchanged so the "More than 1" message and conversion failures are not
            // wrapped a second time; any other exception is wrapped with the name.
            throw e;
        } catch (Exception e) {
            throw new DataSourceConfigurationException("Exception while loading DataSource connection by name: " + name + ": " + e.getMessage(), e);
        }
    }

    private DataSourceDriver loadDriverByName(String name) throws DataSourceConfigurationException {

        // Persisted records win over in-memory ones with the same name, which
        // listDataSourceDrivers also relies on.
        if (name == null) throw new IllegalArgumentException("name cannot be null");

        // check if persisted
        DataSourceDriver driver = loadPersistedDriver("name", name);
        return driver != null ? driver : this.deployedDrivers.get(name);
    }

    private DataSourceDriver loadDeployedDriverByName(String name) throws DataSourceConfigurationException {

        if (name == null) throw new IllegalArgumentException("name cannot be null");

        // Check if persisted
        DataSourceDriver driver = loadPersistedDriver("autoDeployedName", name);
        return driver != null ? driver : this.deployedDrivers.get(name);
    }

    private DataSourceDriver loadPersistedDriver(String persistedLookupField, String name) throws DataSourceConfigurationException {

        try {

            StatementBuilder builder = entityManager.createStatementBuilder();
            // The field argument is a persisted property name, either "name" or
            // "autoDeployedName", matched for equality.
            Select select = builder.select(PersistentDataSourceDriver.class).where(StatementBuilder.eq(persistedLookupField, name));
            Query<PersistentDataSourceDriver> query = entityManager.createQuery(select);
            List<PersistentDataSourceDriver> dataSourceDrivers = query.execute().asList();

            DataSourceDriver driver = null;
            if (dataSourceDrivers.size() == 1) {
                driver = convert(dataSourceDrivers.get(0));
                logger.debug("Found driver [{}]", driver);
            } else if (dataSourceDrivers.size() == 0) {
                logger.debug("No datasource driver returned");
            } else {
                logger.error("More than 1 datasource driver was returned");
                // This exception is caught below and wrapped too. Two records with auto-deployed
                // name "x" yield "Exception while loading DataSource driver by name: x: More than
                // 1 datasource driver was returned".
                throw new DataSourceConfigurationException("More than 1 datasource driver was returned");
            }
            return driver;

        } catch (Exception e) {
            throw new DataSourceConfigurationException("Exception while loading DataSource driver by name: " + name + ": " + e.getMessage(), e);
        }
    }

    private DriverReferenceException createDriverReferenceException(String message, List<String> connections) {
        // With message "Exception while deleting DataSource driver: " and connections ["a", "b"]
        // the result reads "Exception while deleting DataSource driver: : DataSource driver is
        // being used by the following connections: a, b".
        StringBuilder sb = new StringBuilder(message);
        sb.append(": DataSource driver is being used by the following connections: ");
        for (int i = 0; i < connections.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(connections.get(i));
        }
        return new DriverReferenceException(sb.toString());
    }

    private void validateDataSource(Map<String, String> options) throws DataSourceConfigurationException {
        //validate port is valid value
        String portOptionKeyName = "port";
        // Only the "port" key is checked, and a missing key passes.
        if (options.containsKey(portOptionKeyName)) {
            String portOptionValue = options.get(portOptionKeyName);

            logger.debug("Port Option Value: {}", portOptionValue);

            if (portOptionValue == null || portOptionValue.length() == 0) {
                throw new DataSourceConfigurationException("The port number supplied is empty or of zero length. Please supply a number that contains only numeric values for the port setting.");
            }

            try {
                // Only parsability is checked, so anything Integer.valueOf accepts passes, such as
                // "0", "-1" or "+80". Values like "8O", "80 " or "99999999999" fail.
                Integer.valueOf(portOptionValue);
            } catch (NumberFormatException nfe) {
                throw new DataSourceConfigurationException("The port number supplied is not a valid numeric value that can be used to establish a connection with the database. Please supply a number that contains only numeric values for the port setting.");

            }
        }
    }

    private ResourceConnectionDefinition convert(DataSourceConnection dsconnection) throws DataSourceConfigurationException {
        if (dsconnection == null) return null;

        // The type's name is the driver's name, which is how connections are tied to drivers. The
        // connection's driver must therefore be non-null.
        ResourceConnectionType type = new ResourceConnectionType("Platform.JdbcDataSourceResourceConnectionFactory", dsconnection.getDataSourceDriver().getName());
        return new ResourceConnectionDefinition(dsconnection.getId(), dsconnection.getName(), false, type, dsconnection.getOptions());
    }

    private DataSourceConnection convert(ResourceConnectionDefinition connection) throws DataSourceConfigurationException {
        if (connection == null) return null;

        // Resolves the driver through getDriverByName, persisted first, then in memory. A missing
        // driver gives null, and the resulting connection later fails in convertToRuntime.
        DataSourceDriver driver = getDriverByName(connection.getResourceConnectionType().getName());

        DataSourceConnection dsConnection = new DataSourceConnection(connection.getId(), connection.getName(), driver);

        Map<String, String> options = new HashMap<>();
        // Options are flattened into a map by name; if two options share a name, the later one's
        // value wins.
        connection.getOptions().forEach(o -> {
            options.put(o.getName(), o.getValue());
        });
        dsConnection.setOptions(options);

        return dsConnection;
    }

    private DataSourceDriver convert(PersistentDataSourceDriver persistentDriver) {

        if (persistentDriver == null) return null;

        // Parameters and driver URLs are copied into new lists, so changing the returned driver's
        // lists does not change the entity's.
        DataSourceDriver driver = new DataSourceDriver(
                persistentDriver.getId(),
                persistentDriver.getName(),
                persistentDriver.getJdbcDriverClassName(),
                persistentDriver.getConnectionStringTemplate(),
                persistentDriver.isReadOnly(),
                new ArrayList<>(persistentDriver.getParameters())
        );
        driver.setDriverURLs(new ArrayList<>(persistentDriver.getDriverURLs()));
        driver.setStoredProcedureClassName(persistentDriver.getStoredProcedureClassName());
        driver.setAutoDeployed(persistentDriver.isAutoDeployed());
        driver.setAutoDeployedName(persistentDriver.getAutoDeployedName());
        return driver;
    }

    private PersistentDataSourceDriver convert(DataSourceDriver driver) {

        if (driver == null) return null;

        // Carries the id, flags and auto-deployed name, so the persisted record keeps the same
        // identity as the driver.
        PersistentDataSourceDriver persistentDriver = new PersistentDataSourceDriver(
                driver.getId(),
                driver.getName(),
                driver.getAutoDeployedName(),
                driver.getJdbcDriverClassName(),
                driver.getConnectionStringTemplate(),
                driver.isReadOnly(),
                driver.isAutoDeployed(),
                new ArrayList(driver.getParameters())
        );
        persistentDriver.setDriverURLs(new ArrayList<>(driver.getDriverURLs()));
        persistentDriver.setStoredProcedureClassName(driver.getStoredProcedureClassName());

        return persistentDriver;
    }

    private JdbcDataSourceConnection convertToRuntime(DataSourceConnection dataSourceConnection) throws DriverNotFoundException {

        // The driver must be set on the connection itself; no lookup by name is tried here.
        DataSourceDriver dataSourceDriver = dataSourceConnection.getDataSourceDriver();
        if (dataSourceDriver == null) {
            throw new DriverNotFoundException("No driver configured for connection: " + dataSourceConnection.getName());
        }

        // Each driver parameter is reduced to its name and token for the runtime.
        List<JdbcDriverParameter> parameters = dataSourceDriver.getParameters().stream()
                .map(param -> new JdbcDriverParameter(param.getName(), param.getToken()))
                .collect(Collectors.toList());

        // The runtime connection carries only the driver's name, not the driver object, together
        // with the connection's options as given.
        return new JdbcDataSourceConnection(
                dataSourceConnection.getName(),
                dataSourceConnection.getOptions(),
                parameters,
                dataSourceDriver.getName()
        );
    }
}
