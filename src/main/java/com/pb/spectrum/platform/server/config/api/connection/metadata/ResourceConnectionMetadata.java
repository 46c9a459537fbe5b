package com.pb.spectrum.platform.server.config.api.connection.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The resource connection types a deployed archive declares, read from its rcm.xml file:
 * <pre>
 * &lt;resource-connection-metadata&gt;
 *   &lt;resource-connection&gt;
 *     &lt;connection-name&gt;...&lt;/connection-name&gt;
 *     &lt;connection-factory-class&gt;...&lt;/connection-factory-class&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;security-type&gt;...&lt;/security-type&gt;
 *     &lt;config-property&gt;...&lt;/config-property&gt;
 *   &lt;/resource-connection&gt;
 * &lt;/resource-connection-metadata&gt;
 * </pre>
 */
@XmlRootElement(name = "resource-connection-metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceConnectionMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each resource-connection element is a direct child of the root, with no wrapper element.
     * With field access, JAXB can write this field without calling the setter.
     */
    @XmlElement(name = "resource-connection")
    private List<ResourceConnection> resourceConnectionDefinitions = new ArrayList<>();

    /**
     * JAXB needs a no-argument constructor to build the root when reading rcm.xml.
     */
    public ResourceConnectionMetadata() {
    }

    /** The declared connection types, in document order; an empty list when none are. */
    public List<ResourceConnection> getResourceConnectionDefinitions() {
        // Restores an empty list when the field was left null, so callers never get null.
        if (resourceConnectionDefinitions == null) {
            resourceConnectionDefinitions = new ArrayList<>();
        }
        return resourceConnectionDefinitions;
    }

    /** Sets the declared connection types; null clears them. */
    public void setResourceConnectionDefinitions(List<ResourceConnection> resourceConnectionDefinitions) {
        this.resourceConnectionDefinitions =
                resourceConnectionDefinitions == null ? new ArrayList<>() : resourceConnectionDefinitions;
    }

    /** One resource-connection element: a connection type and the properties of its connections. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "resource-connection", propOrder = {"connectionName", "connectionFactoryClass", "description",
            "securityType", "configProperty"})
    public static class ResourceConnection implements Serializable {

        private static final long serialVersionUID = 1L;

        // Both this and the factory class are marked required, since together they name the
        // connection type being declared.
        @XmlElement(name = "connection-name", required = true)
        private String connectionName;
        @XmlElement(name = "connection-factory-class", required = true)
        private String connectionFactoryClass;
        @XmlElement(name = "description")
        private String description;
        @XmlElement(name = "security-type")
        private String securityType;
        // Repeated config-property elements sit directly under resource-connection, with no
        // wrapper element.
        @XmlElement(name = "config-property")
        private List<ResourceConnectionConfigProperty> configProperty = new ArrayList<>();

        public ResourceConnection() {
        }

        public String getConnectionName() {
            return connectionName;
        }

        public void setConnectionName(String connectionName) {
            this.connectionName = connectionName;
        }

        public String getConnectionFactoryClass() {
            return connectionFactoryClass;
        }

        public void setConnectionFactoryClass(String connectionFactoryClass) {
            this.connectionFactoryClass = connectionFactoryClass;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /** The ACL type connections of this type are checked under; null for the default one. */
        public String getSecurityType() {
            return securityType;
        }

        public void setSecurityType(String securityType) {
            this.securityType = securityType;
        }

        /** The properties, in document order; an empty list when none are declared. */
        public List<ResourceConnectionConfigProperty> getConfigProperty() {
            // Restores an empty list when the field was left null, so callers never get null.
            if (configProperty == null) {
                configProperty = new ArrayList<>();
            }
            return configProperty;
        }

        /** Sets the properties; null clears them. */
        public void setConfigProperty(List<ResourceConnectionConfigProperty> configProperty) {
            this.configProperty = configProperty == null ? new ArrayList<>() : configProperty;
        }
    }
}
