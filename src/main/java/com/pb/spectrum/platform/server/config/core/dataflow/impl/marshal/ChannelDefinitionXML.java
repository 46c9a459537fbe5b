/*
 * Element names shared by the channel marshaller and unmarshaller, so both sides agree.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

public interface ChannelDefinitionXML extends BaseXML {
    String CHANNEL = "channel";

    String FIELD_TRANSFORMERS = "field_transformers";

}
