package com.pb.spectrum.platform.server.config.core.dataflow;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

/**
 * <p>Contract for receiving notification of a dataflow configuration that should be cleaned up because it may be encapsulating SPECTRUM 
 * resources without a prerequisite resource being properly managed, or dereferenced because no longer declaring version metadata.
 * Implementations of this contract typically perform additional specialized configuration operations such as deleting database persistent
 * artifacts maintained through specialized <i>dataflow stage providers</i>.</p>
 * 
 * <p>Implementations of this interface should generally avoid interacting with external resources that should be maintained by SPECTRUM
 * but can be assumed to be self managed by producer stages.</p>
 * 
 *
 */
public interface DataflowCleanup {

	/**
	 * <p>Receives notification of a dataflow configuration that needs to be cleaned up or dereferenced because of either a deletion of an 
	 * associated resource configuration or either modification or deletion of its entire resource configuration.</p>
	 * @param definition		the dataflow configuration definition to be cleaned up or dereferenced
	 */
	public void cleanup(
		DataflowVersionDefinition	definition
	);
	
}
