package com.pb.spectrum.platform.server.config.core.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.flow.FlowDescriptor;

/**
 * A <code>ProcessFlowDescriptor</code> object represents a
 * {@linkplain ProcessFlowVersionDefinition}
 */
@NodeEntity(name = "ProcessFlow", readOnly = true)
public class ProcessFlowDescriptor extends FlowDescriptor
{

	/**
	 * Default constructor
	 */
	public ProcessFlowDescriptor()
	{

	}

	/**
	 * Construct based on a definition
	 * 
	 * @param nodeId
	 *            the process flow id
	 * @param definition
	 *            the node definition
	 */
	public ProcessFlowDescriptor(String nodeId, ProcessFlowVersionDefinition definition)
	{
		// The id comes from the argument, not from the definition, so the caller decides which id
		// the descriptor carries.
		setId(nodeId);
		// The remaining fields are copied from the definition, which must not be null.
		setName(definition.getName());
		setCreatedBy(definition.getCreatedBy());
		setCreatedDate(definition.getCreatedDate());
		setLastModifiedBy(definition.getLastModifiedBy());
		setLastModifiedDate(definition.getLastModifiedDate());
	}
}
