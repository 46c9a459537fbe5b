package com.pb.spectrum.platform.server.config.api.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a field type known to the server: its name, the class its values have, the
 * class that adapts its values for web services, and the configurations of the types it is made of.
 */
public class TypeConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String typeClassname;
    private String webServiceAdapterClassname;
    /**
     * Never null: the setter swaps null for an empty list, so adding needs no null check.
     */
    private List<TypeConfiguration> childTypeConfigurations = new ArrayList<>();

    public TypeConfiguration() {
    }

    /**
     * Starts with no child types; add them with addChildTypeConfiguration.
     */
    public TypeConfiguration(String name, String typeClassname, String webServiceAdapterClassname) {
        this.name = name;
        this.typeClassname = typeClassname;
        this.webServiceAdapterClassname = webServiceAdapterClassname;
    }

    /** The name fields of this type are declared with. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The fully qualified name of the class the values of this type have. */
    public String getTypeClassname() {
        return typeClassname;
    }

    public void setTypeClassname(String typeClassname) {
        this.typeClassname = typeClassname;
    }

    /** The fully qualified name of the web service adapter class; null for a type that has none. */
    public String getWebServiceAdapterClassname() {
        return webServiceAdapterClassname;
    }

    public void setWebServiceAdapterClassname(String webServiceAdapterClassname) {
        this.webServiceAdapterClassname = webServiceAdapterClassname;
    }

    /** The configurations of the types this type is made of, in order; an empty list for none. */
    public List<TypeConfiguration> getChildTypeConfigurations() {
        // The live list is returned, so changes by the caller change this configuration.
        return childTypeConfigurations;
    }

    /** Sets the child type configurations; null clears them. */
    public void setChildTypeConfigurations(List<TypeConfiguration> childTypeConfigurations) {
        // The given list is kept, not copied; if it is unmodifiable, later adds throw
        // UnsupportedOperationException.
        this.childTypeConfigurations = childTypeConfigurations == null ? new ArrayList<>() : childTypeConfigurations;
    }

    /** Adds the configuration of a type this type is made of, after those already added. */
    public void addChildTypeConfiguration(TypeConfiguration childTypeConfiguration) {
        // Duplicates are kept, since the children are a list, not a set.
        childTypeConfigurations.add(childTypeConfiguration);
    }
}
