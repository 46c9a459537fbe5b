/*
 * Manages file server connections by storing each one as a resource connection definition under
 * FileServerResourceConnectionFactory's class name, with the URL kept in an option named "url".
 * start registers the ACL type and three built-in connection types, and it creates stored
 * connections for two of them when they are absent. Writes convert a FileServerConnection into a
 * definition, resolving its URL to a descriptor whose label becomes the connection type. Reads
 * list the stored definitions and convert them back, while lookups by name send "localhost",
 * "Spectrum Technology Platform" and the empty name to the runtime provider's default connection.
 * Writes are transactional, permission-checked and audited, and several operations are exposed
 * over JMX.
 */
package com.pb.spectrum.platform.server.config.core.fileserver.impl;

import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationException;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.connection.fileserver.FileServerProperties;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConfigurationException;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConnection;
import com.pb.spectrum.platform.server.config.api.fileserver.FileServerConnectionNotFoundException;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.connection.ResourceConnectionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.fileserver.FileServerConfigurationManager;
import com.pb.spectrum.platform.server.runtime.api.connection.fileserver.FileServerResourceConnectionFactory;
import com.pb.spectrum.platform.server.runtime.api.fileserver.FileServerDescriptor;
import com.pb.spectrum.platform.server.runtime.api.fileserver.FileServerRuntimeProvider;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName="com.pb.spectrum.platform.config:manager=FileServerConfigurationManager", description = "File Server Configuration Manager")
public class FileServerConfigurationManagerImpl implements FileServerConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(FileServerConfigurationManagerImpl.class);
    private static final String OBJECT_TYPE = "FileServer";
    
    /**
     * Names of the three built-in connection types. In start, each one serves as both the
     * descriptor name and the ResourceConnectionType label, and the first two also name a stored
     * connection.
     */
    private static final String FILE_SERVER_ESCLIENT = "pb.fileservers.esclient.name";
    private static final String FILE_SERVER_LOCAL_FILE = "pb.fileservers.file.name";
    private static final String FILE_SERVER_FTP = "pb.fileservers.ftp.name";

    /**
     * Every add, update, delete and list in this class goes through this manager. Only
     * getDefaultConnection and URL resolution use the runtime provider instead.
     */
    private ResourceConnectionConfigurationManager resourceConnectionConfigurationManager;
    private FileServerRuntimeProvider fileServerRuntimeProvider;
    /**
     * This manager is used only in start, to register the ACL type and entry that every permission
     * check in this class refers to.
     */
    private AclConfigurationManager aclConfigurationManager;

    public void setResourceConnectionConfigurationManager(ResourceConnectionConfigurationManager resourceConnectionConfigurationManager) {
        this.resourceConnectionConfigurationManager = resourceConnectionConfigurationManager;
    }

    public void setFileServerRuntimeProvider(FileServerRuntimeProvider fileServerRuntimeProvider) {
        this.fileServerRuntimeProvider = fileServerRuntimeProvider;
    }

    public void setAclConfigurationManager(AclConfigurationManager mgr) {
        aclConfigurationManager = mgr;
    }

    @SystemMethod
    public void start() throws ResourceConnectionException {
        // Registers the ACL type named in every @PreAuthorize and @PostFilter here. It then
        // creates an entry for "Spectrum Technology Platform", the name under which the default
        // connection's READ permission is checked.
        aclConfigurationManager.registerType("Resource Connection.File Server Connection",
                15, true);
        aclConfigurationManager.createAce("Resource Connection.File Server Connection",
                "Spectrum Technology Platform");

        // One shared property list, holding only the URL property, is passed to all three
        // descriptors.
        List<PropertyMetadata> properties = new ArrayList<>();
        properties.add(FileServerProperties.URL);

        // Add default FileServer as ResourceConnection EsClient
        ResourceConnectionDescriptor esclientDescriptor =  new ResourceConnectionDescriptor(
                FILE_SERVER_ESCLIENT, FileServerResourceConnectionFactory.class.getName(), null,
                properties, "Resource Connection.File Server Connection", Boolean.TRUE);

        // This type pairs the factory class name with the label. It is the key both for the
        // existence check and for the creation below.
        ResourceConnectionType esclientResourceConnectionType =  new ResourceConnectionType(
                FileServerResourceConnectionFactory.class.getName(), FILE_SERVER_ESCLIENT);

        this.resourceConnectionConfigurationManager.registerResourceConnection(esclientDescriptor);

        // The descriptor is registered on every start, but the stored connection is created only
        // when none with this name exists. This way, repeated starts do not add duplicates.
        if( this.resourceConnectionConfigurationManager.getResourceConnectionDefinitionByName(esclientResourceConnectionType, FILE_SERVER_ESCLIENT) == null ) {
            // The stored connection gets an empty option map, so it has no "url" option. If
            // listFileServerConnections reaches it, convert throws, and the definition is logged
            // and skipped.
            this.resourceConnectionConfigurationManager.createConnection(esclientResourceConnectionType, FILE_SERVER_ESCLIENT,
                    true, new HashMap<String, Serializable>());
        }

        // Add default FileServer as ResourceConnection Local file system
        ResourceConnectionDescriptor esfileDescriptor =  new ResourceConnectionDescriptor(
                FILE_SERVER_LOCAL_FILE, FileServerResourceConnectionFactory.class.getName(), null,
                properties, "Resource Connection.File Server Connection", Boolean.TRUE);

        ResourceConnectionType esfileResourceConnectionType =  new ResourceConnectionType(
                FileServerResourceConnectionFactory.class.getName(), FILE_SERVER_LOCAL_FILE);

        this.resourceConnectionConfigurationManager.registerResourceConnection(esfileDescriptor);

        // Applies the same register-then-create-if-missing steps to the local file system type.
        if( this.resourceConnectionConfigurationManager.getResourceConnectionDefinitionByName(esfileResourceConnectionType, FILE_SERVER_LOCAL_FILE) == null ) {
            this.resourceConnectionConfigurationManager.createConnection(esfileResourceConnectionType, FILE_SERVER_LOCAL_FILE,
                    true, new HashMap<String, Serializable>());
        }

        // Add default FileServer as ResourceConnection FTP
        ResourceConnectionDescriptor ftpDescriptor =  new ResourceConnectionDescriptor(
                FILE_SERVER_FTP, FileServerResourceConnectionFactory.class.getName(), null,
                properties, "Resource Connection.File Server Connection", Boolean.FALSE);
        
        // For FTP, only the descriptor is registered, with its last flag set to FALSE rather than
        // TRUE, and no stored connection is created.
        this.resourceConnectionConfigurationManager.registerResourceConnection(ftpDescriptor);

    }

    @Override
    @Transactional
    @PreAuthorize("hasPermission(#connection.name, 'Resource Connection.File Server Connection', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#connection.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public FileServerConnection addFileServerConnection(FileServerConnection connection)
            throws FileServerConfigurationException {
        try {
            // convert resolves the URL before anything is stored. A malformed or unresolvable URL
            // therefore fails with FileServerConfigurationException and nothing is created.
            this.resourceConnectionConfigurationManager.createConnectionDefinition(convert(connection));
            // Returns the argument exactly as passed in. This method does not update it from the
            // stored definition.
            return connection;
        } catch (com.pb.spectrum.platform.server.config.core.connection.impl.DuplicateNameException e) {
            // The core DuplicateNameException is rethrown as the same-named exception of this
            // package, with the connection name in the message. The original exception is not
            // attached as the cause.
            throw new DuplicateNameException("File server connection with name [" + connection.getName()
                    + "] already exists");
        } catch (ResourceConnectionConfigurationException e) {
            logger.error("Error update file server connection definition", e.getMessage());
            // Any other storage failure is wrapped, keeping the original as its cause.
            throw new FileServerConfigurationException(e);
        }
    }

    /**
     * Add a file server to the configuration
     *
     * @param name
     *            file server name
     * @param urlAsString
     *            file server URL
     * @throws MalformedURLException
     * @throws FileServerConfigurationException
     */
    @ManagedOperation(description="Create a new farm")
    @ManagedOperationParameters({
            @ManagedOperationParameter(name="name",
                    description="FileServer name"),
            @ManagedOperationParameter(name="urlAsString",
                    description="FileServer URL represented as a String")})
    @Transactional
    @PreAuthorize("hasPermission(#name, 'Resource Connection.File Server Connection', 'CREATE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Create", exceptionConvertsToError = true, objectId = "#name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void addFileServerConnection(String name, String urlAsString) throws MalformedURLException,
            FileServerConfigurationException {
        // These asserts run only when assertions are enabled. Otherwise, null values are not
        // checked here.
        assert name != null;
        assert urlAsString != null;
        // With Spring's proxy-based advice, this call on this does not run the other overload's
        // permission check, transaction or audit again. This method's own annotations, keyed by
        // #name, apply instead.
        addFileServerConnection(new FileServerConnection(name, urlAsString));
    }

    /**
     * Update the file server that is stored in the configurations
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#connection.name, 'Resource Connection.File Server Connection', 'WRITE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Update", exceptionConvertsToError = true, objectId = "#connection.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void updateFileServerConnection(FileServerConnection connection) throws FileServerConfigurationException {
        try {
            // Uses the same conversion as add, so the URL is resolved again. The stored type label
            // changes if the URL now maps to a descriptor with a different label.
            this.resourceConnectionConfigurationManager.updateConnectionDefinition(convert(connection));
        } catch (com.pb.spectrum.platform.server.config.core.connection.impl.DuplicateNameException e) {
            // A name clash on update is reported with the same message as on add.
            throw new DuplicateNameException("File server connection with name [" + connection.getName()
                    + "] already exists");
        } catch (ResourceConnectionConfigurationException e) {
            logger.error("Error update file server connection definition", e.getMessage());
            throw new FileServerConfigurationException(e);
        }
    }

    @Override
    @Transactional
    @PreAuthorize("hasPermission(#connection.name, 'Resource Connection.File Server Connection', 'DELETE')")
    @Audit(module = "Platform", level = AuditLogger.Level.INFO, event = "Delete", exceptionConvertsToError = true, objectId = "#connection.name", objectType = OBJECT_TYPE, tags = "Configuration")
    public void deleteFileServerConnection(FileServerConnection connection) throws FileServerConfigurationException {
        try {
            // Deletion uses only the name and the factory class name. The connection's id and URL
            // are ignored, so the argument only needs its name.
            this.resourceConnectionConfigurationManager
                    .deleteConnectionDefinitionType(connection.getName(), FileServerResourceConnectionFactory.class.getName());
        } catch (ResourceConnectionConfigurationException e) {
            logger.error("Error delete file server connection definition", e.getMessage());
            throw new FileServerConfigurationException(e);
        }
    }

    @ManagedOperation(description="Get connection by name")
    @ManagedOperationParameters(
            @ManagedOperationParameter(name="name",
                    description="Name of FileServerConnection"))
    @PreAuthorize("#name == null OR hasPermission((#name == 'localhost' OR #name.length() == 0) ? 'Spectrum Technology Platform' : #name, 'Resource Connection.File Server Connection', 'READ')")
    public FileServerConnection getFileServerConnection(String name) throws FileServerConnectionNotFoundException {
        // The permission rule lets a null name through without a check, and it checks "localhost"
        // or an empty name against the default entry. A null name then fails below: it is neither
        // the default name nor the empty string, and it is skipped by the name filter, so
        // FileServerConnectionNotFoundException is thrown.
        return performGetFileServerConnection(convertName(name));
    }

    /**
     * The match is exact and case-sensitive. For example, "localhost" becomes "Spectrum Technology
     * Platform", while "LOCALHOST" passes through unchanged.
     */
    private String convertName(String name) {
        // "localhost" is treated as the default system connection
        if ("localhost".equals(name)) {
            return "Spectrum Technology Platform";
        }
        return name;
    }

    private FileServerConnection performGetFileServerConnection(String name)
            throws FileServerConnectionNotFoundException {
        try {
            // For example, "localhost" arrives here as "Spectrum Technology Platform" and returns
            // the runtime provider's default, without searching the stored definitions.
            if ("Spectrum Technology Platform".equals(name) || "".equals(name)) {
                return getDefaultConnection();
            }
        } catch (FileServerConfigurationException e) {
            // A configuration failure while fetching the default connection is reported as not
            // found, with the original failure kept as the cause.
            throw new FileServerConnectionNotFoundException(e);
        }
        FileServerConnection returnValue = null;
        if (name != null) {
            // Lists every convertible stored definition and keeps only the exact, case-sensitive
            // name matches. If several match, the first in list order wins. A definition that
            // failed to convert is absent, so its name ends up as not found.
            List<FileServerConnection> connections = listFileServerConnections();
            
            // apply filter on the result list
            connections = connections.stream().filter(c -> c.getName().equals(name)).collect(Collectors.toList());
            if (connections != null && connections.size() > 0) {
                returnValue = connections.get(0);
            }
        }
        // This is reached either for a null name or when no stored connection has the name.
        if (returnValue == null) {
            throw new FileServerConnectionNotFoundException("No file server connection with name " + name +
                    " was found");
        }
        return returnValue;
    }

    /**
     * Get all of the file servers that are currently registered in the
     * configuration
     *
     * @return all registered file servers
     */
    @Override
    @ManagedAttribute(description="Collection of all FileServers that are currently registered")
    @PostFilter("hasPermission(filterObject.name, 'Resource Connection.File Server Connection', 'READ')")
    public List<FileServerConnection> getAllFileServerConnections() {
        List<FileServerConnection> connections = listFileServerConnections();
        // The result is a mutable ArrayList, which @PostFilter needs because it removes the
        // entries whose name the caller cannot READ.
        return new ArrayList<>(connections);
    }

    @Override
    @PreAuthorize("hasPermission('Spectrum Technology Platform', 'Resource Connection.File Server Connection', 'READ')")
    public FileServerConnection getDefaultConnection() throws FileServerConfigurationException {
        // Comes from the runtime provider, not from the stored definitions.
        return fileServerRuntimeProvider.getDefaultConnection();
    }

    private List<FileServerConnection> listFileServerConnections() {
        // Selects definitions only by the factory class name, so connections of every label come
        // back together, including the built-in ones from start.
        List<ResourceConnectionDefinition> definition = this.resourceConnectionConfigurationManager.listResourceConnectionDefinitionsType(FileServerResourceConnectionFactory.class.getName());
        List<FileServerConnection> result = new ArrayList<FileServerConnection>();
        // A definition that fails to convert, such as one with no "url" option or a malformed URL,
        // is logged and skipped. The result can therefore be shorter than the stored list, and an
        // empty store gives an empty list.
        definition.forEach(d -> {
            try {
                result.add(convert(d));
            } catch (FileServerConfigurationException e) {
                logger.error("Error to convert Resource Connection",e);
            }
        });
        return result;
    }

    private ResourceConnectionDefinition convert(FileServerConnection connection)
            throws FileServerConfigurationException{
        try {
            Map<String, String> options = new HashMap<>();
            // This key must match the option name that convert(ResourceConnectionDefinition) looks
            // up when reading the definition back.
            options.put("url", connection.getUrl());

            // resolve the file server descriptor for the URL
            URL url = new URL(connection.getUrl());
            // The descriptor's label becomes the type label. For example, a URL whose descriptor
            // is labelled X produces the type (factory class name, X).
            FileServerDescriptor fileServerDescriptor = fileServerRuntimeProvider.getFileServerDescriptor(url);

            return new ResourceConnectionDefinition(connection.getId(), connection.getName(), false,
                    new ResourceConnectionType(FileServerResourceConnectionFactory.class.getName(),
                            fileServerDescriptor.getLabel()), options);
        } catch (Exception e) {
            throw new FileServerConfigurationException(e);
        }

    }

    private FileServerConnection convert(ResourceConnectionDefinition definition) throws FileServerConfigurationException {
        // Takes the first option named exactly "url" and ignores any other options.
        Optional<ResourceConnectionDefinition.OptionValue> url = definition.getOptions().stream().filter(o -> o.getName().equals("url")).findFirst();
        if( url.isPresent() ) {
            try {
                // A stored URL that the FileServerConnection constructor rejects with
                // MalformedURLException is wrapped in FileServerConfigurationException.
                return new FileServerConnection(definition.getId(), definition.getName(), url.get().getValue());
            } catch (MalformedURLException e) {
                throw new FileServerConfigurationException(e);
            }
        } else {
            // A definition without a "url" option cannot be converted. In
            // listFileServerConnections, such a definition is logged and left out of the result.
            throw new FileServerConfigurationException("Required parameter: URL not define");
        }
    }

}
