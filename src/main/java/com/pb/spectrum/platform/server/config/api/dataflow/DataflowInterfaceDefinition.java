package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a dataflow input and a dataflow output share: a label, the schema of the records that pass
 * and the properties.
 */
public abstract class DataflowInterfaceDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The subclasses' equals leave this id out and compare label, schema and properties through
     * the getters.
     */
    private String id;
    private String label;
    /**
     * Starts as an empty schema so callers need no null check; setSchema keeps that true.
     */
    private SchemaDefinition schema = new SchemaDefinition();
    private Map<String, String> properties = new HashMap<>();

    /** The store's id of this input or output; null until stored. It takes no part in equality. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The schema; an empty one until one is set. */
    public SchemaDefinition getSchema() {
        return schema;
    }

    /** Sets the schema; null sets an empty one. */
    public void setSchema(SchemaDefinition schema) {
        this.schema = schema == null ? new SchemaDefinition() : schema;
    }

    /** The properties; an empty map when none are set. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /** Sets the properties; null clears them. */
    public void setProperties(Map<String, String> properties) {
        // A non-null map is kept as given, not copied, so the caller's later changes show through.
        this.properties = properties == null ? new HashMap<>() : properties;
    }
}
