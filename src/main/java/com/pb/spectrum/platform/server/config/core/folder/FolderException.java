/*
 * Unchecked exception for folder operations, built from a message, a cause or both, each passed
 * straight to RuntimeException.
 */
package com.pb.spectrum.platform.server.config.core.folder;

/**
 * General runtime fault for folder operations.
 */
public class FolderException extends RuntimeException {

	public FolderException(String message) {
		super(message);
	}
	
	public FolderException(Throwable cause) {
		super(cause);
	}
	
	public FolderException(String message, Throwable cause) {
		super(message,cause);
	}
	
}
