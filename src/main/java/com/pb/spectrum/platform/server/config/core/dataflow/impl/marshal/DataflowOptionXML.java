/*
 * Names the XML elements used when a dataflow option is written and read: the dataflow_option
 * wrapper with its targets, and the option definition with its value range, layout ids, legal
 * values, dependent option and i18n ids. The option marshaller and unmarshaller in this package
 * both implement this interface, so each name has one spelling on both sides.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

/**
 * XML elements used for unmarshalling a DataflowOption.
 *
 */
public interface DataflowOptionXML {
    // Option Elements
    public static final String DATAFLOW_OPTION      = "dataflow_option";
    public static final String TARGETS              = "targets";
    public static final String STAGE_TARGET         = "stage_target";
    public static final String STAGE_ID             = "stage_id";
    /**
     * Optional on read: the unmarshaller supplies a default when this child is missing, unlike
     * stage_id.
     */
    public static final String OPTION_NAME          = "option_name";
    public static final String GROUP_TARGET         = "group_target";
    /**
     * Shared by group targets and the option definition's type, since the unmarshaller reads both
     * through this one constant.
     */
    public static final String TYPE                 = "type";

    public static final String OPTION               = "option";

    // Attributes for option definitions
    public static final String NAME                 = "name";
    /**
     * Used both for the option's own label and for each legal value's label.
     */
    public static final String LABEL                = "label";
    public static final String DESCRIPTION          = "description";
    public static final String DEFAULT_VALUE        = "default_value";
    public static final String READ_ONLY            = "read_only";
    public static final String WRITE_ONLY           = "write_only";
    public static final String MIN_VALUE            = "min_value";
    public static final String MAX_VALUE            = "max_value";
    public static final String CATEGORY_ID_VALUE    = "category_id";
    public static final String GROUP_ID_VALUE       = "group_id";
    public static final String SECTION_ID_VALUE     = "section_id";
    public static final String COLUMN_VALUE         = "column";
    public static final String PRODUCT_VALUE        = "product";
    public static final String MODULE_VALUE         = "module";
    public static final String LEGAL_VALUES         = "legal_values";
    public static final String LEGAL_VALUE          = "legal_value";
    public static final String MULTISELECT_VALUE    = "multiselect";
    public static final String DEPENDENT_OPTION_VALUE = "dependent_option";
    public static final String DEPENDENT_EXPRESSION_VALUE = "dependent_expression";
    public static final String VALUE                = "value";
    public static final String ENABLED_VALUE        = "enabled_value";

    // Attributes for option i18n labels
    public static final String LABEL_ID             = "label_id";
    public static final String DESCRIPTION_ID       = "description_id";

    /**
     * Read with a default of true, so an option without this element stays visible.
     */
    public static final String VISIBLE              = "visible";

    // Expression for stage options
    public static final String EXPRESSION           = "expression";
}
