/*
 * Element names and the "8.0" schema version value used when reading version 8.0 dataflow XML,
 * adding to the names inherited from DataflowDefinitionXML.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version80;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionXML;

/**
 * Imported dataflow definition xml
 */
public interface DataflowDefinitionXML80 extends DataflowDefinitionXML {
    public static final String DATAFLOW = "dataflow";
    public static final String EXPORTED_DATAFLOW = "exportedDataflow";
    public static final String SCHEMA_VERSION_VALUE = "8.0";
    public static final String EXPOSURE_SETTINGS = "exposure_settings";
    public static final String NAME = "name";
    public static final String LABEL = "label";
}
