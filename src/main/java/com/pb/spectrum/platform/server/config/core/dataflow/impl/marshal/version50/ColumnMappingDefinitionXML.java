/*
 * Tag names for a version 5.0 column mapping: the mapping element itself and its original-name and
 * new-name children.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.BaseXML;

public interface ColumnMappingDefinitionXML extends BaseXML {
    public static final String COLUMN_MAPPING  = "column_mapping";
    public static final String ORIGINAL_NAME   = "original_name";
    public static final String NEW_NAME        = "new_name";
}
