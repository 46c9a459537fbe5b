package com.pb.spectrum.platform.server.config.core.processflow;

import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;

import java.util.Collection;
import java.util.List;

/**
 * The Process Flow Configuration Manager contains methods for managing
 * Process Flow metadata. <b> Note:</b> the interface uses process flow id to
 * identify a process flow.
 */
public interface ProcessFlowConfigurationManager extends ProcessFlowConfigurationProvider
{

	/**
	 * Retrieve the registered activity metadata with the provided name and type
	 * 
	 * @param name
	 *            the name of the activity
	 * @param type
	 *            the type of the activity
	 * @return the activity metadata
	 */
	public ActivityMetadata getActivity(String name, String type);

	/**
	 * Add new process flow
	 * 
	 * @param processFlowVersionDefinition
	 *            the process flow definition
	 * @throws ProcessFlowConfigurationException
	 *             if an error occurred saving the process flow
	 */
	public void addDefinition(ProcessFlowVersionDefinition processFlowVersionDefinition) throws ProcessFlowConfigurationException;

	/**
	 * Delete a process flow
	 * 
	 * @param processFlowId
	 *            the process flow id.
	 * @throws ProcessFlowConfigurationException
	 *             if the delete could not be completed
	 */
	public void deleteDefinition(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Update an existing process flow definition.
	 * 
	 * @param processFlowVersionDefinition
	 *            the new version definition
	 * @throws ValidationException
	 *             if there is a problem with the process flow definition
	 * @throws ProcessFlowConfigurationException
	 */
	public void updateDefinition(ProcessFlowVersionDefinition processFlowVersionDefinition) throws ValidationException, ProcessFlowConfigurationException;

	/**
	 * List all the process flows connected to the given process flow
	 * 
	 * @param processFlowId
	 *            the id of the process flow
	 * @return the process flow nodes
	 * @throws ProcessFlowConfigurationException
	 *             if the process flow id is invalid
	 */
	public List<ProcessFlowDescriptor> listConnectedProcessFlows(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * List all the process flows descriptors
	 * 
	 * @return the process flow descriptors
	 */
	public List<ProcessFlowDescriptor> listAllDescriptors() throws ProcessFlowConfigurationException;

	/**
	 * UnPublish all the process flows connected to the given process flow
	 * 
	 * @param processFlowId
	 *            the id of the process flow
	 * @return the list of the process flows which are unpublished
	 * @throws ProcessFlowConfigurationException
	 *             if the process flow id is invalid
	 */
	public List<String> unpublishConnectedProcessFlows(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * UnPublish all the process flows connected to the given process flow
	 * 
	 * @param processFlowId
	 *            the id of the process flow
	 * @return the list of process flow descriptors for the process flows which
	 *         are unpublished
	 * @throws ProcessFlowConfigurationException
	 *             if the process flow id is invalid
	 */
	public List<ProcessFlowDescriptor> unpublishConnectedProcessFlowsReturnDescriptors(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Retrieve process flow options
	 * 
	 * @param versionGroupId
	 *            the version group id
	 * @return the options
	 * @throws ProcessFlowConfigurationException
	 *             if there is a problem with configuration
	 */
	public String getProcessFlowOptions(String versionGroupId) throws ProcessFlowConfigurationException;

	/**
	 * Export process flow.
	 * 
	 * @param processFlowVersionId
	 *            the process flow version id
	 * @return the xml for the process flow
	 * @throws ProcessFlowConfigurationException
	 */
	public String exportProcessFlowByVersionId(String processFlowVersionId) throws ProcessFlowConfigurationException;

	/**
	 * Import a process flow
	 * 
	 * @param processFlowXml
	 *            the xml for the process flow
	 * @param checkinAfterImport
	 *            checkin the process flow after import
	 * @return the process flow
	 * @throws ProcessFlowConfigurationException
	 */
	public ProcessFlowVersionDefinition importProcessFlow(String processFlowXml, boolean checkinAfterImport) throws ProcessFlowConfigurationException;

	/**
	 * Import a process flow
	 * 
	 * @param processFlowXml
	 *            the xml for the process flow
	 * @return the process flow
	 * @throws ProcessFlowConfigurationException
	 */
	public ProcessFlowVersionDefinition importProcessFlow(String processFlowXml) throws ProcessFlowConfigurationException;

	/**
	 * Check out a process flow
	 * 
	 * @param processFlowId
	 *            the id of the process flow
	 * @return the final update process flow after checking it out
	 * @throws ProcessFlowConfigurationException
	 *             if the version cannot be checked out for some reason
	 */
	public ProcessFlowVersionDefinition checkOut(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Check in a process flow
	 * 
	 * @param processFlowId
	 *            the id of the process flow
	 * @throws ProcessFlowConfigurationException
	 *             if the version cannot be checked in for some reason
	 */
	public void checkIn(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Expose a process flow for use. Note: all the validation will be done
	 * before the process flow is exposed.
	 * 
	 * @param processFlowId
	 * @throws ProcessFlowConfigurationException
	 */
	public ValidationResults expose(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Unexpose a process flow so that it can be edited
	 * 
	 * @param processFlowId
	 * @throws ProcessFlowConfigurationException
	 */
	public void unexpose(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Is the given process flow currently exposed?
	 * 
	 * @param processFlowId
	 *            the process flow id
	 * @return true if exposed
	 * @throws ProcessFlowConfigurationException
	 *             if the process flow has never been saved
	 */
	public boolean isProcessFlowExposed(String processFlowId) throws ProcessFlowConfigurationException;

	/**
	 * Check a definition for possible issues
	 * 
	 * @param processFlowVersionDefinition
	 * @return the issues list
	 * @throws ProcessFlowConfigurationException
	 */
	public ValidationResults validateDefinition(ProcessFlowVersionDefinition processFlowVersionDefinition) throws ProcessFlowConfigurationException;

	/**
	 * List all the activities
	 * 
	 * @return the activities
	 * @throws ProcessFlowConfigurationException
	 */
	public Collection<ActivityMetadata> getActivities() throws ProcessFlowConfigurationException;

	/**
	 * Register an activity. If the flag is set, an already existing activity is
	 * going to be overwritten
	 * 
	 * @param activity
	 * @param overwrite
	 * @throws ProcessFlowConfigurationException
	 */
	public void register(ActivityMetadata activity, boolean overwrite) throws ProcessFlowConfigurationException;

	/**
	 * Unregister an activity
	 * 
	 * @param activity
	 */
	public void unregister(ActivityMetadata activity, boolean deleted);

	/**
	 * Does the process flow exist
	 * 
	 * @param processFlowId
	 * @return true if the process flow exists
	 */
	public boolean processFlowExists(String processFlowId);

	/**
	 * Preview a notification
	 * 
	 * @param notification
	 *            the notification definition
	 * @return the notification response object
	 * @throws NotificationConfigurationException
	 *             if there is an error
	 */
	public Notification previewNotification(NotificationDefinition notification) throws NotificationConfigurationException;

	/** Add and expose a version in versioning framework */
	public void addVersion(Version version) throws ProcessFlowConfigurationException;

	/** Remove and unexpose a version from versioning framework */
	public void removeVersion(VersionDescriptor version) throws ProcessFlowConfigurationException;

	/**
	 * Load a process flow definition from xml
	 *
	 * @param data The data
	 * @return the process flow definition contained in the data
	 * @throws ProcessFlowConfigurationException if there is a problem loading the xml data
	 */
	public ProcessFlowVersionDefinition parseDataflowXML(byte[] data) throws ProcessFlowConfigurationException;

}
