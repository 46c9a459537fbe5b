package com.pb.spectrum.platform.server.config.core.platform;

/**
 * The types of deployables
 */
public enum DeployableType {
	/**
	 * The constant names are the values callers and stored data use, so renaming or removing one
	 * changes what is recognised.
	 */
	Stage, DataflowTemplate, Pool, Activity, Report
}
