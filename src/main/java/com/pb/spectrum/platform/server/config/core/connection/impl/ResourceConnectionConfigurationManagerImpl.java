/*
 * Manages stored resource connection definitions and the registry of connection types that
 * describe them, checking ACL permissions along the way. Definitions are stored through the entity
 * manager as PersistentResourceConnectionDefinition rows with an id, and are looked up by name
 * plus either type or type name. Each create, update or delete also notifies the metadata
 * persisters registered for the connection's type, and create and delete add or remove the
 * per-connection ACL entry under "Resource Connection.Data Source". Connection types live in the
 * in-memory connectionTypes map, filled by injection and by registerResourceConnection. Reads turn
 * rows back into definitions carrying the permissions the caller holds on their type.
 */
package com.pb.spectrum.platform.server.config.core.connection.impl;

import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationException;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionSecurableType;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.connection.ResourceConnectionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.PlatformMetadataConfigurationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.acls.model.Permission;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ResourceConnectionConfigurationManager", description = "Resource Connection Configuration Manager")
@PersistentManager
public class ResourceConnectionConfigurationManagerImpl implements ResourceConnectionConfigurationManager {
    private final static Logger logger = LoggerFactory.getLogger(ResourceConnectionConfigurationManager.class);
    private static final String OBJECT_TYPE = "DataSourceConfiguration";
    private EntityManager entityManager;
    private AclConfigurationManager aclConfigurationManager;
    private PlatformMetadataConfigurationManager platformMetadataConfigurationManager;
    /**
     * Maps a SpectrumPermission mask to the label placed in a securable type's permission set by
     * getSecurableType.
     */
    private Map<Integer, String> permissionStrings;
    /**
     * Registry of known connection types. Keys are built from a descriptor's factory class and
     * connection name, and rows are matched against it by rebuilding a ResourceConnectionType from
     * their type and typeName, so lookups rely on ResourceConnectionType equality.
     */
    private Map<ResourceConnectionType, ResourceConnectionDescriptor> connectionTypes;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setAclConfigurationManager(AclConfigurationManager mgr) {
        this.aclConfigurationManager = mgr;
    }

    public void setPlatformMetadataConfigurationManager(PlatformMetadataConfigurationManager platformMetadataConfigurationManager) {
        this.platformMetadataConfigurationManager = platformMetadataConfigurationManager;
    }

    public void setPermissionStrings(Map<Integer, String> strings) {
            this.permissionStrings = strings;
    }

    public void setConnectionTypes(Map<ResourceConnectionType, ResourceConnectionDescriptor> connectionTypes) {
        this.connectionTypes = connectionTypes;
    }

    /**
     * Registers the persistent class with the entity manager, then the two ACL types named here,
     * so that later queries, persists and ACL checks on these names have something to refer to.
     */
    public void start() {
        entityManager.registerEntity(PersistentResourceConnectionDefinition.class);
        aclConfigurationManager.registerType("Resource Connection.Data Source", 15, true);
        aclConfigurationManager.registerType("Resource Connection.Jdbc Driver", 15, true);
    }

    /**
     * Creates a resource connection.
     *
     * @param resourceConnectionDefinition
     *            Resource connection to create
     * @throws ResourceConnectionConfigurationException
     *             if there is a problem creating the resource connection
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#resourceConnectionDefinition.name, 'Resource Connection.Data Source', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#resourceConnectionDefinition.name", objectType = "DataSourceConfiguration", tags = { "Configuration" })
    public void createConnectionDefinition(ResourceConnectionDefinition resourceConnectionDefinition) throws ResourceConnectionConfigurationException {
        // Null is rejected before the permission checks because they dereference the definition.
        if (resourceConnectionDefinition == null) {
            throw new IllegalArgumentException("resourceConnectionDefinition cannot be null");
        }
        // Besides the per-name CREATE check in @PreAuthorize, the caller needs CREATE on the
        // connection's type, resolved through its descriptor or the "Resource Connection."
        // fallback.
        if (!hasResourceConnectionTypePermission(resourceConnectionDefinition.getResourceConnectionType(), SpectrumPermission.CREATE)) {
            throw new AccessDeniedException("Not authorized to create resource");
        }
        StatementBuilder builder = entityManager.createStatementBuilder();
        // Uniqueness is per name and type, so the same name may exist once for each distinct type.
        Select select = builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.and(StatementBuilder.eq("name", resourceConnectionDefinition.getName()), StatementBuilder.eq("type", resourceConnectionDefinition.getResourceConnectionType().getType())));
        try (Query<PersistentResourceConnectionDefinition> query = entityManager.createQuery(select)) {
            ResultSet<PersistentResourceConnectionDefinition> results = query.execute();
            if (results.iterator().hasNext()) {
                // A single matching row is enough to reject the create; nothing has been written
                // at this point.
                throw new DuplicateNameException("Connection named [" + resourceConnectionDefinition.getName() + "] already exists");
            }
            // getDefinition also checks READ on the type through getResourceConnectionDescriptor,
            // so a caller with CREATE but no READ on the type is denied here. The row is persisted
            // first, then the ACL entry for the name is created, then the type's persisters are
            // told, all inside one transaction.
            PersistentResourceConnectionDefinition definition = entityManager.persist(getDefinition(resourceConnectionDefinition));
            aclConfigurationManager.createAce("Resource Connection.Data Source", resourceConnectionDefinition.getName());
            callPersistConnectionPersister(definition);

        }

    }

    @Override
    public void createConnection(ResourceConnectionType type, String connectionName, Boolean readOnly, final Map<String, Serializable> options) throws ResourceConnectionConfigurationException {
        Map<String, String> defOptions = new HashMap();
        options.forEach((k, v) -> defOptions.put(k, v.toString()));
        createConnectionDefinition(new ResourceConnectionDefinition(UUID.randomUUID().toString(), connectionName, readOnly, type, defOptions));

    }

    /**
     * Matches on the type's name, not its factory type. The list it filters has already been
     * narrowed to registered, non-internal types the caller may read.
     */
    public Collection<String> listConnectionNamesByType(final String resourceConnectionTypeName) {
        return listResourceConnectionDefinitions().stream()
                .filter(definition -> definition.getResourceConnectionType().getName().equals(resourceConnectionTypeName))
                .map(ResourceConnectionDefinition::getName)
                .collect(Collectors.toList());
    }

    /**
     * Deletes a resource connection.
     *
     * @param name
     *            Resource connection name
     * @throws ResourceConnectionConfigurationException
     *             if there is a problem deleting the resource connection
     */
    @Override
    @ManagedOperation(description = "Deletes a resource connection")
    @ManagedOperationParameters( { @ManagedOperationParameter(name = "name", description = "Name of Connection"), @ManagedOperationParameter(name = "typeName", description = "typeName of Connection") })
    @Transactional
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Data Source', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#name", objectType = "DataSourceConfiguration", tags = { "Configuration" })
    public void deleteConnectionDefinitionTypeName(String name, String typeName) throws ResourceConnectionConfigurationException {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        // The lookup matches the name and the typeName column; more than one match makes
        // loadConnectionByName throw instead of choosing one.
        ResourceConnectionDefinition connection = loadConnectionByName(name, "typeName", typeName);
        // When no row matches, the delete ends quietly; loadConnectionByName has already logged
        // the miss at debug level.
        if (connection == null) {
            // call to delete already reported message
        } else {
            // DELETE on the connection's type is needed in addition to the per-name DELETE
            // required by @PreAuthorize.
            if (!hasResourceConnectionTypePermission(connection.getResourceConnectionType(), SpectrumPermission.DELETE)) {
                throw new AccessDeniedException("Not authorized to delete resource");
            }

            // Read-only connections are refused inside this call with
            // ReadOnlyResourceConnectionException.
            removeResourceConnectionDefinition(connection);

        }
    }

    /**
     * Deletes a resource connection.
     *
     * @param name
     *            Resource connection name
     * @throws ResourceConnectionConfigurationException
     *             if there is a problem deleting the resource connection
     */
    @Override
    @ManagedOperation(description = "Deletes a resource connection")
    @ManagedOperationParameters( { @ManagedOperationParameter(name = "name", description = "Name of Connection"), @ManagedOperationParameter(name = "type", description = "Type of Connection") })
    @Transactional
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Data Source', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#name", objectType = "DataSourceConfiguration", tags = { "Configuration" })
    public void deleteConnectionDefinitionType(String name, String type) throws ResourceConnectionConfigurationException {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        // Same flow as deleteConnectionDefinitionTypeName, but the second match is on the type
        // column rather than typeName.
        ResourceConnectionDefinition connection = loadConnectionByName(name, "type", type);
        if (connection == null) {
            // call to delete already reported message
        } else {
            if (!hasResourceConnectionTypePermission(connection.getResourceConnectionType(), SpectrumPermission.DELETE)) {
                throw new AccessDeniedException("Not authorized to delete resource");
            }

            // Persisters are notified and the ACL entry for the name is removed as part of this
            // call.
            removeResourceConnectionDefinition(connection);

        }
    }

    /**
     * Updates an existing resource connection
     *
     * @param resourceConnectionDefinition
     *            Resource Connection to update
     * @throws ResourceConnectionConfigurationException
     *             if there is a problem updating the resource connection
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#resourceConnectionDefinition.name, 'Resource Connection.Data Source', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#resourceConnectionDefinition.name", objectType = "DataSourceConfiguration", tags = { "Configuration" })
    public void updateConnectionDefinition(ResourceConnectionDefinition resourceConnectionDefinition) throws ResourceConnectionConfigurationException {
        if (resourceConnectionDefinition == null) {
            throw new IllegalArgumentException("Resource Connection Definition cannot be null");
        }

        // The existing row is found by id, so the incoming definition may carry a new name. A
        // missing id makes loadConnectionById throw, wrapped as
        // ResourceConnectionConfigurationException.
        ResourceConnectionDefinition connection = loadConnectionById(resourceConnectionDefinition.getId());
        if(connection == null) {
            String message = "Exception while updating Resource Connection Definition: " + resourceConnectionDefinition.getName() + " not able to load existing connection";
            throw new ResourceConnectionConfigurationException(message);
        }

        // @PreAuthorize checks WRITE on the incoming name; this checks WRITE on the type and on
        // the stored name, so renaming needs rights on both the old and the new name.
        if (!hasResourceConnectionTypePermission(connection.getResourceConnectionType(), SpectrumPermission.WRITE)
                || !this.aclConfigurationManager.hasPermission(connection.getName(), "Resource Connection.Data Source", SpectrumPermission.WRITE.getMask())) {
            throw new AccessDeniedException("Not authorized to update resource");
        }

        // Check that no other connection of the same type already has the given name
        ResourceConnectionDefinition existing = loadConnectionByName(resourceConnectionDefinition.getName(), "type", resourceConnectionDefinition.getResourceConnectionType().getType());
        // A hit with the same id is the row being updated, for example a save that keeps its name,
        // and is allowed.
        if(existing != null && !existing.getId().equals(resourceConnectionDefinition.getId())) {
            throw new DuplicateNameException("Resource Connection Definition with name [" + resourceConnectionDefinition.getName() + " already exists");
        }

        // ok to save
        try {
            // A fresh persistent object is built from the incoming definition and persisted under
            // its id. getDefinition's type READ check runs here, so a denial there surfaces as
            // ResourceConnectionConfigurationException through the catch below.
            PersistentResourceConnectionDefinition persistentResourceConnectionDefinition = getDefinition(resourceConnectionDefinition);
            persistentResourceConnectionDefinition = entityManager.persist(persistentResourceConnectionDefinition);
            callPersistConnectionPersister(persistentResourceConnectionDefinition);
        } catch(Exception e) {
            // Any failure while saving or notifying persisters is wrapped with the connection
            // name; the original exception is logged only at trace level.
            String message = "Exception while updating Resource Connection Definition: " + resourceConnectionDefinition.getName() + ": " + e.getMessage();
            logger.trace(message, e);
            throw new ResourceConnectionConfigurationException(message, e);
        }
    }

    /**
     * Get a resource connection
     *
     * @param connectionType
     * @param name
     *            resource connection name
     * @return Resource connection
     */
    @Override
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Data Source', 'READ')")
    public ResourceConnectionDefinition getResourceConnectionDefinitionByName(ResourceConnectionType connectionType, String name) {
        // Both arguments are required since the query matches on name, type and typeName.
        if (name == null || connectionType == null) {
            throw new IllegalArgumentException("Connection name or type cannot be null");
        }
        // READ on the type is checked here; READ on the name is checked by @PreAuthorize.
        if (!hasResourceConnectionTypePermission(connectionType, SpectrumPermission.READ)) {
            throw new AccessDeniedException("Not authorized to get resource");
        }
        StatementBuilder builder = entityManager.createStatementBuilder();
        Select select=builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.and(StatementBuilder.eq("name", name),StatementBuilder.eq("type",connectionType.getType()),StatementBuilder.eq("typeName",connectionType.getName())));
        // If several rows match, the first one returned is used rather than raising an error.
        return getResourceConnectionDefinition(select);
    }

    /**
     * Get a resource connection
     *
     * @param connectionType
     * @param name
     *            resource connection name
     * @return Resource connection
     */
    @PreAuthorize("hasPermission(#name, 'Resource Connection.Data Source', 'READ')")
    @ManagedOperation(description = "Get a Resource Connection Definition by Name and Type")
    @ManagedOperationParameters( { @ManagedOperationParameter(name = "connectionType", description = "Connection Type"), @ManagedOperationParameter(name = "name", description = "Name of Connection") })
    public ResourceConnectionDefinition getResourceConnectionDefinitionByName(String connectionType, String name) {
        // String form used over JMX: connectionType is a type name, not a ResourceConnectionType.
        if (name == null || connectionType == null) {
            throw new IllegalArgumentException("Connection name or type cannot be null");
        }
        // The type name resolves to the first registered key with that name; with none, permission
        // falls back to the "Resource Connection." + name ACL type. For example, an unregistered
        // "JDBC" is checked against "Resource Connection.JDBC".
        if (!hasResourceConnectionTypePermission(connectionType, SpectrumPermission.READ)) {
            throw new AccessDeniedException("Not authorized to get resource");
        }
        StatementBuilder builder = entityManager.createStatementBuilder();

        // Only name and typeName are matched, so definitions with the same name under different
        // factory types can all match; the first row returned wins.
        Select select = builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.and(StatementBuilder.eq("name", name), StatementBuilder.eq("typeName", connectionType)));
        return getResourceConnectionDefinition(select);
    }

    /**
     * List the resource connections
     *
     * @return List of resource connections
     */
    @ManagedOperation(description = "List of all Resource Connection Definitions")
    @PostFilter("hasPermission(filterObject.name, 'Resource Connection.Data Source', 'READ')")
    public List<ResourceConnectionDefinition> listResourceConnectionDefinitions() {
        // Every stored row is selected; getListResourceConnectionDefinition drops unregistered,
        // internal and unreadable ones.
        StatementBuilder builder = entityManager.createStatementBuilder();
        Select select = builder.select(PersistentResourceConnectionDefinition.class);
        return getListResourceConnectionDefinition(select);
    }

    /**
     * List the resource connections for a specific type
     *
     * @return List of resource connections
     */
    @PostFilter("hasPermission(filterObject.name, 'Resource Connection.Data Source', 'READ')")
    public List<ResourceConnectionDefinition> listResourceConnectionDefinitionsTypeName(String typeName) {
        StatementBuilder builder = entityManager.createStatementBuilder();
        // Narrows by the typeName column before the same per-row filtering.
        Select select = builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.eq("typeName", typeName));
        return getListResourceConnectionDefinition(select);
    }

    /**
     * List the resource connections for a specific type
     *
     * @return List of resource connections
     */
    @Override
    @PostFilter("hasPermission(filterObject.name, 'Resource Connection.Data Source', 'READ')")
    public List<ResourceConnectionDefinition> listResourceConnectionDefinitionsType(String type) {
        StatementBuilder builder = entityManager.createStatementBuilder();
        // Narrows by the type column before the same per-row filtering.
        Select select = builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.eq("type", type));
        return getListResourceConnectionDefinition(select);
    }

    /**
     * List the registered connections
     *
     * @return Set of resource connection types
     */
    @ManagedOperation(description = "List of all Registered Resource Connection Types")
    public Set<ResourceConnectionType> getResourceConnectionTypes() {
        // keySet is a live view of the registry; the stream copies the surviving keys into a new
        // set.
        Set<ResourceConnectionType> types = connectionTypes.keySet();
        return types.stream().filter(type -> {
            ResourceConnectionDescriptor descriptor = connectionTypes.get(type);
            boolean permission = hasResourceConnectionPermission(descriptor, SpectrumPermission.READ);
            // A type is listed only if the caller has READ on it and its descriptor is not
            // internal.
            return (permission && !descriptor.getInternal());
        }).collect(Collectors.toSet());
    }


    @Override
    public Set<ResourceConnectionSecurableType> getResourceConnectionSecurableTypes(){
        // Builds on the filtered type set, so internal and unreadable types get no securable
        // entry.
        Set<ResourceConnectionType> connections = getResourceConnectionTypes();
        Set<ResourceConnectionSecurableType> result = new HashSet();
        // Each type's securable entry runs one permission check per SpectrumPermission value.
        connections.forEach(c -> result.add(getSecurableType(c)));
        return result;
    }
    /**
     * List the registered connections
     *
     * @return Collection of resource connection descriptors
     */
    @ManagedOperation(description = "List of all Registered Resource Connections")
    public Collection<ResourceConnectionDescriptor> getRegisteredResourceConnections() {
        // Unlike getResourceConnectionTypes, internal descriptors are kept here; only READ
        // permission filters.
        Collection<ResourceConnectionDescriptor> descriptors = connectionTypes.values();
        return descriptors.stream().filter(descriptor -> hasResourceConnectionPermission(descriptor, SpectrumPermission.READ))
                .collect(Collectors.toList());
    }

    /**
     * Get the connection descriptor based upon the resource connection type
     *
     * @param connectionType
     * @return Resource connection descriptor
     */
    public ResourceConnectionDescriptor getResourceConnectionDescriptor(ResourceConnectionType connectionType) {
        // Throws rather than returning null when READ is missing; a type with READ but no
        // descriptor returns null.
        if (!hasResourceConnectionTypePermission(connectionType, SpectrumPermission.READ)) {
            throw new AccessDeniedException("Not authorized to get resource");
        }
        return this.connectionTypes.get(connectionType);
    }

    /**
     * Register a resource connection descriptor
     *
     */
    @Override
    public void registerResourceConnection(ResourceConnectionDescriptor descriptor) {
        // The key is built from the descriptor's factory class and connection name. Registering an
        // equal key again replaces the earlier descriptor in the map.
        ResourceConnectionType type = new ResourceConnectionType(descriptor.getConnectionFactoryClass(), descriptor.getConnectionName());
        this.connectionTypes.put(type, descriptor);
        // Mirrors hasResourceConnectionPermission: a descriptor with a security type gets an ACE
        // named after the connection under that type; otherwise a "Resource Connection." + name
        // ACL type is registered for the default-or-override check.
        if (descriptor.getSecurityType() != null) {
            this.aclConfigurationManager.createAce(descriptor.getSecurityType(), descriptor.getConnectionName());
        } else {
            this.aclConfigurationManager.registerType("Resource Connection." + descriptor.getConnectionName(), 15, true);
        }
    }

    @Override
    public void unregisterResourceConnection(ResourceConnectionType connectionType) throws ResourceConnectionConfigurationException {
        try {
            // Only the registry entry is removed; stored definitions of this type then drop out of
            // listings, which skip rows without a registered descriptor.
            this.connectionTypes.remove(connectionType);
        } catch (Exception e) {
            // Any failure from the map removal is logged and rethrown as a checked configuration
            // exception.
            logger.error("Error unregister Resource Connection " + e.getMessage());
            throw new ResourceConnectionConfigurationException(e);
        }

    }

    /**
     * Load a resource connection by name
     *
     * @param name
     * @return Resource connection
     * @throws ResourceConnectionConfigurationException
     *             if there is a problem loading the resource connection
     */
    private ResourceConnectionDefinition loadConnectionByName(String name, String field, String value) throws ResourceConnectionConfigurationException {
        // Shared by the delete and update paths; field selects which column, such as "type" or
        // "typeName", is compared with value alongside the name.
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        try {
            StatementBuilder builder = entityManager.createStatementBuilder();
            Select select = builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.and(StatementBuilder.eq("name", name), StatementBuilder.eq(field, value)));
            try (Query<PersistentResourceConnectionDefinition> query = entityManager.createQuery(select)) {
                List<PersistentResourceConnectionDefinition> resourceConnections = query.execute().asList();
                // Zero rows give null, one row gives a definition, and more than one row throws.
                ResourceConnectionDefinition connection = getResourceConnectionDefinition(resourceConnections);
                if (connection == null) {
                    logger.debug("Unable to load Resource Connection [" + name + "]");
                }
                return connection;
            }
        } catch (ResourceConnectionConfigurationException e) {
            // Rethrown unchanged so the ambiguity error from getResourceConnectionDefinition is
            // not wrapped twice.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a query error, is wrapped with the name that was being
            // loaded.
            throw new ResourceConnectionConfigurationException( "Exception while loading Resource Connection connection by name: "
                    + name + ": " + e.getMessage(), e);
        }
    }

    private ResourceConnectionDefinition loadConnectionById(String id) throws ResourceConnectionConfigurationException {
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        try {
            StatementBuilder builder = entityManager.createStatementBuilder();
            // A single-condition and over the id column; ids come from the definition, such as the
            // UUID set by createConnection.
            Select select = builder.select(PersistentResourceConnectionDefinition.class).where(StatementBuilder.and(StatementBuilder.eq("id", id)));
            try (Query<PersistentResourceConnectionDefinition> query = entityManager.createQuery(select)) {
                List<PersistentResourceConnectionDefinition> resourceConnections = query.execute().asList();
                ResourceConnectionDefinition connection = getResourceConnectionDefinition(resourceConnections);
                // Unlike loadConnectionByName, a miss is an error here: the exception thrown is
                // turned into ResourceConnectionConfigurationException by the catch blocks below.
                if (connection == null) {
                    logger.debug("Unable to load Resource Connection with id [" + id + "]");
                    throw new ResourceConnectionException("Resource Connection connection with id" + id + " not found");
                }
                return connection;
            }
        } catch (ResourceConnectionConfigurationException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceConnectionConfigurationException("Exception while loading Resource Connection connection by id: "+ id + ": " + e.getMessage(), e);
        }
    }

    /**
     * Converts a query result into at most one definition: an empty list gives null, one row is
     * converted and given its type permissions, and two or more rows throw.
     */
    private ResourceConnectionDefinition getResourceConnectionDefinition(List<PersistentResourceConnectionDefinition> resourceConnections) throws ResourceConnectionConfigurationException {
        ResourceConnectionDefinition connection = null;
        // should only be a list of 1 item, assuming names are unique
        if (resourceConnections.size() == 1) {
            PersistentResourceConnectionDefinition connectionDef = resourceConnections.get(0);
            // The type is rebuilt from the row's type and typeName so it can be compared with
            // registry keys.
            connection = new ResourceConnectionDefinition(connectionDef.getId(), connectionDef.getName(), connectionDef.getReadOnly(), new ResourceConnectionType(connectionDef.getType(), connectionDef.getTypeName()), connectionDef.getOptions());
            setTypePermissions(connection);
            logger.debug("Found connection [" + connection + "]");
        } else if (resourceConnections.size() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("No resource connections connection returned");
            }
        } else {
            logger.error("More than 1 resource connection was returned");
            throw new ResourceConnectionConfigurationException("More than 1 resource connection was returned");
        }
        return connection;
    }

    /**
     * Resolves the type name to the first registry key with that name; iteration order of the key
     * set decides which wins if two keys share a name.
     */
    private boolean hasResourceConnectionTypePermission(String connectionType, Permission permission) {
        Set<ResourceConnectionType> types = connectionTypes.keySet();
        ResourceConnectionType type = types.stream().filter(t -> t.getName().equals(connectionType)).findFirst().orElse(null);
        ResourceConnectionDescriptor descriptor = type != null ? connectionTypes.get(type) : null;
        if (descriptor != null) {
            return hasResourceConnectionPermission(descriptor, permission);
        } else {
            return hasResourceConnectionPermission(connectionType, permission);
        }
    }

    /**
     * With a registered descriptor the descriptor decides; otherwise the type's name is checked
     * against the "Resource Connection." prefixed ACL type.
     */
    private boolean hasResourceConnectionTypePermission(ResourceConnectionType connectionType, Permission permission) {
        ResourceConnectionDescriptor descriptor = connectionTypes.get(connectionType);
        if (descriptor != null) {
            return hasResourceConnectionPermission(descriptor, permission);
        } else {
            return hasResourceConnectionPermission(connectionType.getName(), permission);
        }
    }

    private boolean hasResourceConnectionPermission(ResourceConnectionDescriptor descriptor, Permission permission) {
        boolean hasPermission;
        // A descriptor with a security type is checked as an ACL object named after the connection
        // within that type; without one, the check is on the prefixed type's default or override
        // permission.
        if (descriptor.getSecurityType() != null) {
            hasPermission = this.aclConfigurationManager.hasPermission(descriptor.getConnectionName(), descriptor.getSecurityType(), permission.getMask());
        } else {
            hasPermission = this.aclConfigurationManager.hasDefaultOrOverridePermission("Resource Connection." + descriptor.getConnectionName(), permission.getMask());
        }
        return hasPermission;
    }

    private boolean hasResourceConnectionPermission(String name, Permission permission) {
        return this.aclConfigurationManager.hasDefaultOrOverridePermission("Resource Connection." + name, permission.getMask());
    }

    /**
     * A row is returned only if its type is registered, not internal, readable by the caller, and
     * its own name grants READ under "Resource Connection.Data Source". The query is closed when
     * the loop ends.
     */
    private List<ResourceConnectionDefinition> getListResourceConnectionDefinition(Select select) {
        final List<ResourceConnectionDefinition> result = new ArrayList<>();
        try (Query<PersistentResourceConnectionDefinition> query = entityManager.createQuery(select)) {
            for (PersistentResourceConnectionDefinition connectionDef : query.execute().asList()) {
                ResourceConnectionType type = new ResourceConnectionType(connectionDef.getType(), connectionDef.getTypeName());
                ResourceConnectionDescriptor descriptor = this.connectionTypes.get(type);
                // Rows whose type was unregistered, or whose descriptor is internal, are skipped
                // silently.
                if (descriptor != null && !descriptor.getInternal()) {
                    ResourceConnectionDefinition def = new ResourceConnectionDefinition(connectionDef.getId(), connectionDef.getName(), connectionDef.getReadOnly(), type, connectionDef.getOptions());
                    if (hasResourceConnectionTypePermission(def.getResourceConnectionType(), SpectrumPermission.READ)
                            && this.aclConfigurationManager.hasPermission(def.getName(), "Resource Connection.Data Source", SpectrumPermission.READ.getMask())) {
                        // Permissions are attached only to rows that survive both checks, so no
                        // work is spent on filtered rows.
                        setTypePermissions(def);
                        result.add(def);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes the first row if any and ignores the rest; returns null on an empty result.
     */
    private ResourceConnectionDefinition getResourceConnectionDefinition(Select select) {
        ResourceConnectionDefinition connection = null;
        try (Query<PersistentResourceConnectionDefinition> query = entityManager.createQuery(select)) {
            List<PersistentResourceConnectionDefinition> results = query.execute().asList();
            if (results.size() > 0) {
                PersistentResourceConnectionDefinition connectionDef = results.get(0);
                connection = new ResourceConnectionDefinition(connectionDef.getId(), connectionDef.getName(), connectionDef.getReadOnly(), new ResourceConnectionType(connectionDef.getType(), connectionDef.getTypeName()), connectionDef.getOptions());
                setTypePermissions(connection);
            }
        }

        return connection;
    }

    private void removeResourceConnectionDefinition(ResourceConnectionDefinition connection) throws ResourceConnectionConfigurationException {
        // Read-only definitions are refused before any persister, row or ACL entry is touched.
        if (connection.getReadOnly()) {
            // trying to delete read only connection, throw exception
            throw new ReadOnlyResourceConnectionException("Connection with name " + connection.getName() + " is read only");
        } else {
            try {
                // Persisters are called while the row still exists, with its id, name, type and
                // options; a missing row skips them, but remove and deleteAce still run.
                PersistentResourceConnectionDefinition definition = entityManager.find(PersistentResourceConnectionDefinition.class, connection.getId());
                if (definition != null) {
                    callRemoveConnectionPersister(definition);
                }
                entityManager.remove(PersistentResourceConnectionDefinition.class, connection.getId());
                // The ACL entry is removed by name after the row, so a failure in remove leaves
                // the entry in place and the exception is wrapped below.
                aclConfigurationManager.deleteAce("Resource Connection.Data Source", connection.getName());
            } catch (Exception e) {
                String message = "Exception while deleting DataSource connection: " + connection.getName() + ": " + e.getMessage();
                if (logger.isTraceEnabled()) {
                    logger.trace(message, e);
                }
                throw new ResourceConnectionConfigurationException(message, e);
            }
        }
    }

    /**
     * Picks the name of the first masked property in the descriptor's list, or null if there is
     * none or no descriptor. For properties user, password (masked), token (masked), masked is
     * "password".
     */
    private PersistentResourceConnectionDefinition getDefinition(ResourceConnectionDefinition connection) {
        String masked = null;
        // This goes through the READ-checked getter, so building a persistent row requires READ on
        // the type.
        ResourceConnectionDescriptor descriptor = getResourceConnectionDescriptor(connection.getResourceConnectionType());
        if (descriptor != null) {
            List<PropertyMetadata> pm = descriptor.getProperties();
            if (pm != null) {
                for (PropertyMetadata p : pm) {
                    if (p.getMasked()) {
                        masked = p.getName();
                        break;
                    }
                }
            }
        }
        return new PersistentResourceConnectionDefinition(connection, masked);
    }

    @SystemMethod
    private void callPersistConnectionPersister(PersistentResourceConnectionDefinition persistentResourceConnectionDefinition) {
        // Persisters are looked up by the row's type; none registered means nothing is called.
        List<MetadataPersister<ResourceConnectionInfo>> connectionPersisters = this.platformMetadataConfigurationManager.getMetadataPersisters(ResourceConnectionInfo.class,
                persistentResourceConnectionDefinition.getType());
        if (connectionPersisters != null && connectionPersisters.size() > 0) {
            Map<String, Serializable> options = new HashMap<>();
            // Options are copied into a Map<String, Serializable> because ResourceConnectionInfo
            // takes that type; every persister receives this same map in its own info object.
            persistentResourceConnectionDefinition.getOptions().forEach((k, v) -> options.put(k, v));
            connectionPersisters.forEach(sp -> sp.persist(new ResourceConnectionInfo(persistentResourceConnectionDefinition.getId(),
                    persistentResourceConnectionDefinition.getName(), new ResourceConnectionType(persistentResourceConnectionDefinition.getType(), persistentResourceConnectionDefinition.getTypeName()), options)));
        }
    }

    @SystemMethod
    private void callRemoveConnectionPersister(PersistentResourceConnectionDefinition persistentResourceConnectionDefinition) {
        // Same lookup and copy as callPersistConnectionPersister, but each persister is asked to
        // remove the connection.
        List<MetadataPersister<ResourceConnectionInfo>> connectionPersisters = this.platformMetadataConfigurationManager.getMetadataPersisters(ResourceConnectionInfo.class, persistentResourceConnectionDefinition.getType());
        if (connectionPersisters != null && connectionPersisters.size() > 0) {
            Map<String, Serializable> options = new HashMap<>();
            persistentResourceConnectionDefinition.getOptions().forEach((k, v) -> options.put(k, v));
            connectionPersisters.forEach(sp -> sp.remove(new ResourceConnectionInfo(persistentResourceConnectionDefinition.getId(), persistentResourceConnectionDefinition.getName(), new ResourceConnectionType(persistentResourceConnectionDefinition.getType(), persistentResourceConnectionDefinition.getTypeName()), options)));
        }
    }

    private void setTypePermissions(ResourceConnectionDefinition connection) {
        // The attached securable type reflects the caller's permissions at the time of the read.
        connection.setSecurableType(getSecurableType(connection.getResourceConnectionType()));
    }

    /**
     * Checks every SpectrumPermission value against the type and collects the label mapped to each
     * granted mask. If READ and WRITE are granted, the set holds permissionStrings' entries for
     * those two masks.
     */
    private ResourceConnectionSecurableType getSecurableType(ResourceConnectionType type) {
        ResourceConnectionSecurableType typeSecurable = new ResourceConnectionSecurableType(type);
        Set<String> permissionValues = new HashSet<>();
        for (int i = 0; i < SpectrumPermission.values().length; i++) {
            // The check resolves through the descriptor or the prefixed ACL type, the same way as
            // the other type checks.
            if (hasResourceConnectionTypePermission(type, SpectrumPermission.values()[i])) {
                permissionValues.add(permissionStrings.get(SpectrumPermission.values()[i].getMask()));
            }
        }
        typeSecurable.setPermissions(permissionValues);
        return typeSecurable;
    }

}
