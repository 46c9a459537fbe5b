/*
 * Names the element whose presence in a channel makes ChannelDefinitionUnmarshaller50 convert its
 * column mappings.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.version50;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.BaseXML;

public interface ChannelDefinitionXML50 extends BaseXML {
    public static final String COLUMN_MAPPINGS  = "column_mappings";
}
