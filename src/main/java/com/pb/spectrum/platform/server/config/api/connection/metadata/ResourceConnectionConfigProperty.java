package com.pb.spectrum.platform.server.config.api.connection.metadata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One config-property element of a deployed resource connection type: the name, value type,
 * default value and description of a property its connections are set up with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-property", propOrder = {"description", "configPropertyName", "configPropertyType",
        "configPropertyValue"})
public class ResourceConnectionConfigProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "description")
    private String description;
    // With required set, the element is mandatory in a schema generated from the class.
    // Unmarshalling does not enforce it by itself.
    @XmlElement(name = "config-property-name", required = true)
    private String configPropertyName;
    // Written in propOrder order, after the description. Each name in propOrder must match a
    // field, or JAXB rejects the class.
    @XmlElement(name = "config-property-type")
    private String configPropertyType;
    @XmlElement(name = "config-property-value")
    private String configPropertyValue;

    // JAXB needs a no-argument constructor to build instances when reading XML.
    public ResourceConnectionConfigProperty() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfigPropertyName() {
        return configPropertyName;
    }

    public void setConfigPropertyName(String configPropertyName) {
        this.configPropertyName = configPropertyName;
    }

    /** The class name of the value, such as java.lang.String. */
    public String getConfigPropertyType() {
        return configPropertyType;
    }

    public void setConfigPropertyType(String configPropertyType) {
        this.configPropertyType = configPropertyType;
    }

    /** The default value; null for none. */
    public String getConfigPropertyValue() {
        return configPropertyValue;
    }

    public void setConfigPropertyValue(String configPropertyValue) {
        this.configPropertyValue = configPropertyValue;
    }
}
