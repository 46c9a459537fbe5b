package com.pb.spectrum.platform.server.config.api.connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A registered resource connection type: the name of the type, the connection factory that makes
 * its connections, its description, the properties its connections are set up with, the ACL type
 * its connections are checked under and whether it is internal, that is hidden from listings.
 */
public class ResourceConnectionDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String connectionName;
    private String connectionFactoryClass;
    private DescriptionMetadata description;
    /**
     * Never null, because the constructor and setProperties both turn null into an empty list.
     */
    private List<PropertyMetadata> properties = new ArrayList<>();
    private String securityType;
    private boolean internal;

    public ResourceConnectionDescriptor() {
    }

    public ResourceConnectionDescriptor(String connectionName, String connectionFactoryClass,
            DescriptionMetadata description, List<PropertyMetadata> properties, String securityType,
            boolean internal) {
        this.connectionName = connectionName;
        this.connectionFactoryClass = connectionFactoryClass;
        this.description = description;
        // Goes through the setter, so a null list becomes an empty one here too.
        setProperties(properties);
        this.securityType = securityType;
        this.internal = internal;
    }

    /** The name of the connection type, which is the name of its ResourceConnectionType. */
    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /** The connection factory type, which is the type of its ResourceConnectionType. */
    public String getConnectionFactoryClass() {
        return connectionFactoryClass;
    }

    public void setConnectionFactoryClass(String connectionFactoryClass) {
        this.connectionFactoryClass = connectionFactoryClass;
    }

    /** The description; null when none is given. */
    public DescriptionMetadata getDescription() {
        return description;
    }

    public void setDescription(DescriptionMetadata description) {
        this.description = description;
    }

    /** The properties, in order; an empty list when none are set. */
    public List<PropertyMetadata> getProperties() {
        // Returns the live list, so adding to it changes this descriptor.
        return properties;
    }

    /** Sets the properties; null clears them. */
    public void setProperties(List<PropertyMetadata> properties) {
        // A non-null list is kept itself, not copied, so later changes by the caller show up here.
        this.properties = properties == null ? new ArrayList<>() : properties;
    }

    /**
     * The ACL type the connection name is checked under; null when the type is checked under
     * "Resource Connection." and its name instead.
     */
    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    /** Whether the type and its connections are left out of listings; false until set. */
    public boolean getInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    @Override
    public String toString() {
        // Lists the properties through PropertyMetadata.toString, which leaves out their default
        // values.
        return "ResourceConnectionDescriptor{connectionName=" + connectionName + ", connectionFactoryClass="
                + connectionFactoryClass + ", securityType=" + securityType + ", internal=" + internal
                + ", properties=" + properties + '}';
    }
}
