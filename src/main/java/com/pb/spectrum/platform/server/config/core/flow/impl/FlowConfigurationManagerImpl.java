/*
 * Unpublishes and reports the flows tied to a stage or dataflow, using a dataflow manager, a
 * process flow manager and an exposure utility that are injected through setters before use. After
 * start runs, it listens for stage unregistration events, and a deleted stage triggers
 * unpublishConnectedFlows with that stage's name. Unpublishing handles process flows reached
 * through connected dataflows and through the stage itself, then the stage's dataflows, and
 * returns the flows reported back as problems. The lookup methods merge dataflow and process flow
 * results, with process flows deduplicated by id.
 */
package com.pb.spectrum.platform.server.config.core.flow.impl;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;
import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.FlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.core.exposure.ExposureUtility;
import com.pb.spectrum.platform.server.config.core.flow.FlowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.flow.FlowDescriptor;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowDescriptor;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorUnregisteredEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see com.pb.spectrum.platform.server.config.core.flow.FlowConfigurationManager
 */
public class FlowConfigurationManagerImpl implements FlowConfigurationManager, EventListener {

	/**
	 * A static instance of the local class logger using the Apache Commons
	 * logging class.
	 */
	private static final Log log = LogFactory
			.getLog(FlowConfigurationManagerImpl.class);

	/** Event Dispatcher */
	private ProductEventRuntimePublisher eventDispatcher;

	/** Dataflow Manager */
	private DataflowConfigurationManager dataflowManager;

	/** ProcessFlow Manager */
	private ProcessFlowConfigurationManager processFlowConfigurationManager;

	/** Exposure utility */
	private ExposureUtility exposureUtility;

	public void setEventDispatcher(ProductEventRuntimePublisher dispatcher) {
		this.eventDispatcher = dispatcher;
	}

	public void setDataflowConfigurationManager(DataflowConfigurationManager dataflowManager) {
		this.dataflowManager = dataflowManager;
	}

	public void setProcessFlowConfigurationManager(ProcessFlowConfigurationManager processFlowConfigurationManager) {
		this.processFlowConfigurationManager = processFlowConfigurationManager;
	}

	/**
	 *  @param exposureUtility - the exposure utility
	 */
	public void setExposureUtility(ExposureUtility exposureUtility) {
		this.exposureUtility = exposureUtility;
	}


	/**
	 * The dispatcher setter must have run first; from then on every
	 * StageDescriptorUnregisteredEvent reaches handleEvent.
	 */
	public void start() {
		this.eventDispatcher.registerListener(this,
				StageDescriptorUnregisteredEvent.class);
	}

	/**
	 * Undoes the registration made in start for the same event type.
	 */
	public void stop() {
		this.eventDispatcher.unregisterListener(this,
				StageDescriptorUnregisteredEvent.class);
	}


	/* (non-Javadoc)
	 * @see com.pb.spectrum.platform.server.config.core.flow.FlowConfigurationManager#unpublishConnectedFlows(java.lang.String, boolean)
	 */
	@Override
	public List<FlowDescriptor> unpublishConnectedFlows(
			String stageDescriptorId, boolean testPublished)
			throws FlowConfigurationException {
		// Because this is a set, a process flow id reported for several dataflows, or for a
		// dataflow and the stage, yields one descriptor; iteration order is unspecified, so
		// descriptor order in the result is too.
		Set<String> problemProcessFlowIds = new HashSet<String>();
		// look up connected dataflows for stage
		Set<String> connectedDataflows = this.dataflowManager
				.getConnectedDataflowsByStage(stageDescriptorId, true);

		// Process flows are unpublished through each connected dataflow first, then those tied
		// directly to the stage, and only after both does the dataflow manager unpublish the
		// stage's dataflows.
		for (String connectedDataflow : connectedDataflows) {
			// unpublish processflows connected to each connected dataflow
			List<String> processFlowsUnpublishedConnectedFromDataflow =
				this.processFlowConfigurationManager
					.unpublishConnectedProcessFlows(connectedDataflow);
			problemProcessFlowIds.addAll(processFlowsUnpublishedConnectedFromDataflow);
		}

		// unpublish processflows connected to stage descriptor
		List<String> connectedProcessflows = this.processFlowConfigurationManager
			.unpublishConnectedProcessFlows(stageDescriptorId);
		problemProcessFlowIds.addAll(connectedProcessflows);

		List<FlowDescriptor> problemFlowDescriptors = new ArrayList<FlowDescriptor>();

		for(String processFlowId : problemProcessFlowIds){
			// Each problem process flow gets a fresh descriptor holding only its id plus the
			// publish state filled in by the exposure utility; an exposure failure aborts the
			// whole call as FlowConfigurationException.
			ProcessFlowDescriptor pflow = new ProcessFlowDescriptor();
			pflow.setId(processFlowId);
			setPublishStateForFlowDescriptor(pflow, EntityType.ProcessFlow);
			problemFlowDescriptors.add(pflow);
		}
		// unpublish the dataflows connected to the stage descriptor
		problemFlowDescriptors.addAll(this.dataflowManager
				.unpublishConnectedDataflows(stageDescriptorId, testPublished));

		// Every reported flow is logged by id as a warning; the same list is returned whether or
		// not it is empty.
		if(problemFlowDescriptors.size() > 0){
			for(Object flow : problemFlowDescriptors){
				FlowDescriptor descriptor = (FlowDescriptor)flow;
				log.warn("Unable to unpublish flow: " + descriptor.getId());
			}

		}
		return problemFlowDescriptors;
	}

	@Override
	public boolean isConnectedToFlow(String stageDescriptorId)
			throws DataflowConfigurationException,
			ProcessFlowConfigurationException {
		// Process flows are queried only when no dataflow uses the stage, and a null process flow
		// list counts as not connected.
		boolean connected = this.dataflowManager.isConnectedToDataflow(stageDescriptorId);
		if(!connected){
			List<ProcessFlowDescriptor> flows = this.processFlowConfigurationManager
					.listConnectedProcessFlows(stageDescriptorId);
			connected = flows != null && flows.size() > 0;
		}
		return connected;
	}

	@Override
	public List<FlowDescriptor> listConnectedFlows(String dataflowId)
			throws FlowConfigurationException {
		// get all connected dataflows
		List<FlowDescriptor> flowList = new ArrayList<FlowDescriptor>();
		// The dataflow id is passed to the by-stage lookup; the dataflows found are added first
		// and are not deduplicated, while the process flows that follow them are deduplicated by
		// id.
		Collection<DataflowDescriptor> connectedDataflows = this.dataflowManager
				.listConnectedDataflowsByStage(dataflowId);

		// keep track whether the original dataflow is included
		boolean dataflowIsIncluded = false;

		// add all connected dataflows to the list
		for (DataflowDescriptor connectedDataflow : connectedDataflows) {
			flowList.add(connectedDataflow);
			// Records whether the lookup returned the dataflow itself, in which case the loop
			// below already covers its process flows.
			dataflowIsIncluded |= connectedDataflow.getId().equals(dataflowId);
		}

		// keep a list of connected processflows
		List<FlowDescriptor> pflowList = new ArrayList<FlowDescriptor>();

		// keep a list of processflow IDs
		Set<String> pflowNameSet = new HashSet<String>();

		// add all connected pflows to the local list for each dataflow found
		for (DataflowDescriptor connectedDataflow : connectedDataflows) {
			List<ProcessFlowDescriptor> connectedPflows = this.processFlowConfigurationManager
					.listConnectedProcessFlows(connectedDataflow.getId());
			for (ProcessFlowDescriptor connectedPflow : connectedPflows) {
				// HashSet.add returns false for an id already seen, so repeats are skipped and
				// first-seen order is kept; for example, dataflows A and B with process flows
				// P1,P2 and P2,P3 give A, B, P1, P2, P3.
				if (pflowNameSet.add(connectedPflow.getId()))
					pflowList.add(connectedPflow);
			}
		}

		// no reason to rescan the dataflow
		if (!dataflowIsIncluded) {
			// Only when the dataflow was absent from the lookup are its own process flows queried,
			// merged through the same id set.
			List<ProcessFlowDescriptor> pflows = this.processFlowConfigurationManager
					.listConnectedProcessFlows(dataflowId);
			// Add all the processflows connected to the dataflow into a set for checking to avoid duplicates
			for (ProcessFlowDescriptor connectedPflow : pflows) {
				if (pflowNameSet.add(connectedPflow.getId()))
					pflowList.add(connectedPflow);
			}
		}

		// add the processflows to the list of connected flows
		flowList.addAll(pflowList);
		return flowList;
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.platform.server.common.eventing.EventListener#handleEvent(com.pb.spectrum.platform.server.common.eventing.Event)
	 */
	@Override
	public void handleEvent(Event event) {
		// The cast relies on start registering this listener only for
		// StageDescriptorUnregisteredEvent.
		StageDescriptorUnregisteredEvent stageUnregisteredEvent = (StageDescriptorUnregisteredEvent) event;
		try {
			// Only deleted stages unpublish flows, using the stage metadata name as the stage id
			// and false for testPublished.
			if(stageUnregisteredEvent.isDeleted()){
				unpublishConnectedFlows(stageUnregisteredEvent
						.getStageMetadata().getName(), false);
			}
		} catch (FlowConfigurationException e) {
			// Checked flow failures are rethrown unchecked, wrapped in SpectrumRuntimeException,
			// to whoever dispatched the event.
			throw new SpectrumRuntimeException(e);
		}

	}

	/**
	 * Converts the exposure utility's ExposureConfigurationException into
	 * FlowConfigurationException, keeping it as the cause, so callers see one flow exception type.
	 */
	private void setPublishStateForFlowDescriptor(FlowDescriptor flowDescriptor, EntityType flowType) throws FlowConfigurationException{
		try {
			this.exposureUtility.setPublishStateForFlowDescriptor(flowDescriptor, flowType);
		} catch (ExposureConfigurationException e) {
			throw new FlowConfigurationException(e);
		}
	}


}
