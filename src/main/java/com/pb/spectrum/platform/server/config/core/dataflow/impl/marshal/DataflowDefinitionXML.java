/*
 * Names of the elements, attributes and XPath expressions used in dataflow definition XML,
 * together with the one schema version the unmarshaller accepts. Classes that implement this
 * interface use the constants unqualified.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

public interface DataflowDefinitionXML extends BaseXML
{
    String DATAFLOW = "dataflow";
    String EXPORTED_DATAFLOW = "exportedDataflow";
    /**
     * An XPath that matches a dataflow element at any depth in the document.
     */
    String DATAFLOW_ELEMENT = "//dataflow";
    /**
     * The only value checkSchemaVersion accepts in the schema_version attribute.
     */
    String SCHEMA_VERSION_VALUE = "9.0";
    String SCHEMA_VERSION = "schema_version";
    String VERSION = "version";
    /**
     * The "@" prefix makes this an XPath attribute reference, so version is read from an attribute
     * and not from a child element.
     */
    String VERSION_ATTR = "@" + VERSION;
    String CHANNELS = "channels";
    String CHANNEL = "channel";
    String PRODUCT_GROUP = "product_group";
    String CREATED_BY = "created_by";
    String CREATED_DATE = "created_date";
    String EXPOSED = "exposed";
    String UPDATE_EXISTING = "update_existing";
    String ICON = "icon";
    String NAME = "name";
    String LABEL = "label";
    String INPUTS = "inputs";
    String OUTPUTS = "outputs";
    String LAST_MODIFIED_BY = "last_modified_by";
    String LAST_MODIFIED_DATE = "last_modified_date";
    String PROPERTIES = "properties";
    String STAGES = "stages";
    String REPORTS = "reports";
    String NOTIFICATIONS = "notifications";
    String DATAFLOW_OPTIONS = "dataflow_options";
    String TYPE = "type";
    String VENDOR = "vendor";
}
