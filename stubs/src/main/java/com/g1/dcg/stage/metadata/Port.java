// Stand-in for the platform's Port: a named input or output port of a stage type, with the schema of
// the records it carries; a dataflow may leave an optional port unconnected.
package com.g1.dcg.stage.metadata;

import com.pb.spectrum.platform.server.config.api.dataflow.SchemaDefinition;

import java.io.Serializable;

public class Port implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean optional;
    private SchemaDefinition schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    /** The fields of the records the port carries; null if not known. */
    public SchemaDefinition getSchema() {
        return schema;
    }

    public void setSchema(SchemaDefinition schema) {
        this.schema = schema;
    }
}
