// Stand-in for the platform's TypeSpecification: one field type a module declares - its name, the
// class of its values, the class that adapts it for web services, its conversion options, and the
// types it is made of. The properties are set by the module's types context.
package com.g1.dcg.stage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypeSpecification {

    private String name;
    private String typeClassName;
    private String webServiceAdapterClassName;
    private Map<String, String> options = new LinkedHashMap<>();
    private List<TypeSpecification> childSpecifications;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeClassName() {
        return typeClassName;
    }

    public void setTypeClassName(String typeClassName) {
        this.typeClassName = typeClassName;
    }

    public String getWebServiceAdapterClassName() {
        return webServiceAdapterClassName;
    }

    public void setWebServiceAdapterClassName(String webServiceAdapterClassName) {
        this.webServiceAdapterClassName = webServiceAdapterClassName;
    }

    /** Never null; empty when the type has no options. */
    public Map<String, String> getOptions() {
        return options;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options == null ? new LinkedHashMap<>() : options;
    }

    /** @return the types this one is made of; null for a type of no parts */
    public List<TypeSpecification> getChildSpecifications() {
        return childSpecifications;
    }

    public void setChildSpecifications(List<TypeSpecification> childSpecifications) {
        this.childSpecifications = childSpecifications;
    }
}
