/*
 * Element names for the stage XML, shared by the stage marshaller and unmarshaller. The interface
 * extends BaseXML, so the tags defined there are available to both as well.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

public interface StageDefinitionXML extends BaseXML {

    String STAGE = "stage";
    String STAGE_NAME = "stage_name";
    String STAGE_VERSION = "stage_version";
    String DATAFLOW_ID = "dataflow_id";
    String LABEL = "label";
    String NUM_INSTANCES = "num_instances";
    String DISTRIBUTED = "distributed";
    String GROUP_FIELD_NAME = "group_field_name";
    String BATCH_SIZE = "batch_size";
    String TABLESPACE = "tablespace";
    String SETTINGS = "settings";
    String INPUT_PORTS = "input_ports";

    /**
     * Options use an options container of option elements, each with name and value children.
     */
    String OPTIONS = "options";
    String OPTION = "option";
    String NAME = "name";
    String VALUE = "value";

    String OUTPUT_PORTS = "output_ports";

    String PROPERTIES = "properties";


}
