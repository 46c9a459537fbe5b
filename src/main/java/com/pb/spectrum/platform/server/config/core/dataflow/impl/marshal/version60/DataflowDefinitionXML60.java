/*
 * Names the exposure_settings element for version 6.0 dataflow XML, in addition to whatever
 * BaseXML declares.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version60;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.BaseXML;

public interface DataflowDefinitionXML60 extends BaseXML {
    String EXPOSURE_SETTINGS = "exposure_settings";
}
