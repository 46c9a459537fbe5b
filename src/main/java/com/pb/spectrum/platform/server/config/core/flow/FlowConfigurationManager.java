package com.pb.spectrum.platform.server.config.core.flow;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.FlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;

import java.util.List;

/**
 * Handles flow based configuration logic that involves both dataflows and
 * process flows, such as finding and unpublishing the flows that depend on
 * a stage.
 */
public interface FlowConfigurationManager {

	/**
	 * Unpublish any connected flows based on a stage reference that is to be removed.
	 *
	 * @param stageDescriptorId
	 * 		The unique identifier of the stage descriptor that is to be removed.
	 * @param testPublished
	 * 		Flag passed on to the dataflow manager when unpublishing connected dataflows.
	 * @return The flows that could not be unpublished.
	 */
	List<FlowDescriptor> unpublishConnectedFlows(String stageDescriptorId, boolean testPublished) throws DataflowConfigurationException,
			ProcessFlowConfigurationException, FlowConfigurationException;

	/**
	 * Indicates whether or not the stage descriptor identified by the supplied
	 * unique identifier is connected to any flow types.
	 *
	 * @param stageDescriptorId
	 * 		The unique identifier of the stage descriptor to be tested.
	 * @return <b><code>true</code></b> if there is a flow impacted by the specified
	 *         stage descriptor and <b><code>false</code></b> if there are no impacted
	 *         flows.
	 * @throws DataflowConfigurationException
	 * 		A fault has occurred while checking dataflows.
	 * @throws ProcessFlowConfigurationException
	 * 		A fault has occurred while checking process flows.
	 */
	boolean isConnectedToFlow(String stageDescriptorId) throws DataflowConfigurationException, ProcessFlowConfigurationException;

	/**
	 * Collects all flows that are impacted by the specified dataflow
	 *
	 * @param dataflowId
	 * 		The unique identifier of the dataflow to be investigated.
	 * @return All connected dataflows and processflows impacted by the specified dataflow.
	 * @throws FlowConfigurationException
	 * 		A fault has occurred while trying to collect flow information.
	 */
	List<FlowDescriptor> listConnectedFlows(String dataflowId) throws FlowConfigurationException;

}
