/*
 * Element names shared by the schema metadata marshalling code, plus a default name value.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

public interface SchemaXML {
    String METADATA = "metadata";
    String METADATA_NAME = "name";

    String FIELDS = "fields";

    String DEFAULT_NAME = "rows";
}
