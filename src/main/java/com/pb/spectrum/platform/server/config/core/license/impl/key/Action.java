package com.pb.spectrum.platform.server.config.core.license.impl.key;

import java.util.HashMap;
import java.util.Map;

/**
 * One change a licence key makes: its type (add, replace, remove, enable or save), the entity it
 * carries, and the names of the module, feature and mode it applies to.
 */
public class Action {

    private String type;
    private Object entity;
    private String entityType;
    /**
     * Holds one name per reference type; adding a second reference of the same type replaces the
     * first.
     */
    private final Map<String, String> references = new HashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    /**
     * @return the element name of the entity, or null when the action carries none
     */
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void addReference(String type, String name) {
        references.put(type, name);
    }

    /**
     * @return the referenced name of that type ("module", "feature" or "mode"), or null
     */
    public String getReference(String type) {
        // Returns null both for a type never added and for one added with a null name.
        return references.get(type);
    }
}
