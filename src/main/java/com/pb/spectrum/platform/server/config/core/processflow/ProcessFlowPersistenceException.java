package com.pb.spectrum.platform.server.config.core.processflow;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

/**
 * Exception thrown when an error occurs working with process flow persistence
 */
public class ProcessFlowPersistenceException extends SpectrumRuntimeException
{

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 */
	public ProcessFlowPersistenceException(String message)
	{
		// Unchecked, so persistence failures propagate without being declared by callers.
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param throwable
	 *            the throwable
	 */
	public ProcessFlowPersistenceException(Throwable throwable)
	{
		// Wraps the cause so the original exception stays reachable from this one.
		super(throwable);
	}

}
