/*
 * Holds the element and attribute names, and the accepted version string, for version 7.0 dataflow
 * XML as read by the 7.0 unmarshaller.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version70;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionXML;

public interface DataflowDefinitionXML70 extends DataflowDefinitionXML {
  String SCHEMA_VERSION_VALUE = "7.0";

  //Dataflow
  String SCHEMA_VERSION = "schema_version";
  String EXPOSURE_STATE = "exposure_state";
  String EXPOSURE_SETTINGS = "exposure_settings";

  //Common
  String NAME = "name";
  String LABEL = "label";
  
}
