package com.pb.spectrum.platform.server.config.core.dataflow;

import com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal.DataflowDefinitionUnmarshaller;

/**
 * <p>Declares a factory to return implementations of the {@link DataflowDefinitionUnmarshaller} interface
 * based on the definition type.</p>
 * 
 *
 */
public interface DataflowDefinitionUnmarshallerFactory {
	
	/**
	 * <p>Get an unmarshaller compatible with the type of source data that is to be unmarshalled into
	 * a dataflow definition.</p>
	 * @param	type	the type of source data to unmarshall into a dataflow definition
	 * @return	an unmarshaller compatible with the unmarshalled type
	 */
	DataflowDefinitionUnmarshaller getUnmarshaller(String type);

}
