/*
 * Maps an XML document through JAXB: the root platformMapping element holds repeated module
 * elements, each read into a ModuleMapping whose name and platform come from attributes of the
 * same names. Field access lets JAXB set the private fields directly, so neither class needs
 * setters.
 */
package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Which platform each licensed module belongs to, as read from platformMapping.xml.
 */
@XmlRootElement(name = "platformMapping")
@XmlAccessorType(XmlAccessType.FIELD)
public class PlatformMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds one entry per module element, in document order; it starts empty, so the getter gives
     * an empty list rather than null.
     */
    @XmlElement(name = "module")
    private List<ModuleMapping> modules = new ArrayList<>();

    public List<ModuleMapping> getModules() {
        return modules;
    }

    /**
     * A licensed module and its platform.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ModuleMapping implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * An attribute missing from a module element leaves its field null.
         */
        @XmlAttribute
        private String name;

        @XmlAttribute
        private String platform;

        public String getName() {
            return name;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
