package com.pb.spectrum.platform.server.config.core.dataflow;

/**
 * Lets the dataflow configuration check stage name uniqueness before a name is taken.
 */
public interface StageNameProvider {

	/**
	 * <p>Checks whether the given stage name can still be used.</p>
	 */
	public boolean isStageNameAvailable(
		String	stageTemplateName
	);

}
