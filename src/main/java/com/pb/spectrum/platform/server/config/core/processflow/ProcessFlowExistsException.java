package com.pb.spectrum.platform.server.config.core.processflow;

import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;

/**
 * An exception that is thrown when a process flow already exists
 */
public class ProcessFlowExistsException extends ProcessFlowConfigurationException 
{
	/**
	 * the constructor 
	 * @param id The process flow id
	 */
	public ProcessFlowExistsException(String id)
	{
		// The id is put into the message as given, so a null id reads as "Process flow null
		// exists".
		super("Process flow " + id + " exists");
	}
}
