/*
 * Manages process flow definitions: creating, updating, deleting, check-out and check-in, exposing
 * and unexposing versions, and XML import and export. It also keeps an in-memory registry of
 * activity metadata that other components look up. Current definitions, versions, descriptors and
 * the check-out owner all live behind the persistence manager, and every method goes through it.
 * ACL entries are created and removed alongside each flow, keyed by the flow name. Exposure is
 * handled by the exposure manager. When a job activity is registered, its links to dataflow
 * versions in the graph store are rebuilt.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.dcg.server.security.SecurityHelper;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.common.validation.Validator;
import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityLocationMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessflowOptions;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.activity.persistence.ActivityPersistenceManager;
import com.pb.spectrum.platform.server.config.core.exposure.ExposureConfigurationManager;
import com.pb.spectrum.platform.server.config.core.processflow.ActivityTypeInfo;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowDescriptor;
import com.pb.spectrum.platform.server.config.core.processflow.ProcessFlowExistsException;
import com.pb.spectrum.platform.server.config.core.processflow.impl.marshal.ImportProcessFlowUnmarshaller;
import com.pb.spectrum.platform.server.config.core.processflow.impl.marshal.ProcessFlowMarshaller;
import com.pb.spectrum.platform.server.config.core.processflow.impl.marshal.ProcessFlowOptionsMarshaller;
import com.pb.spectrum.platform.server.config.core.processflow.impl.marshal.ProcessFlowUnmarshaller;
import com.pb.spectrum.platform.server.config.core.processflow.persistence.ProcessFlowPersistenceManager;
import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;
import com.pb.spectrum.platform.server.runtime.api.job.JobRuntimeProvider;
import com.pb.spectrum.platform.server.runtime.api.job.StageStreamLocation;

import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ProcessFlowConfigurationManager", description = "Process Flow Configuration Manager")
public class ProcessFlowConfigurationManagerImpl implements ProcessFlowConfigurationManager
{

	private static final Logger logger = LoggerFactory.getLogger(ProcessFlowConfigurationManagerImpl.class);

	private static final String OBJECT_TYPE = "ProcessFlow";
	
	/**
	 * Activity type compared with ActivityMetadata.getType() in register and unregister. Only
	 * activities of this type get activity-to-dataflow-version edges maintained in the graph.
	 */
	private static final String JOB_TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";

	/**
	 * Holds current definitions, saved versions, descriptors, version exposure flags and the
	 * check-out owner per flow. Every read and write of flow state in this class goes through it.
	 */
	private ProcessFlowPersistenceManager processFlowPersistenceManager;

	/**
	 * Stores one ActivityTypeDefinition per registered activity name; register saves to it and
	 * unregister deletes from it.
	 */
	private ActivityPersistenceManager activityPersistenceManager;

	/**
	 * Registers the two ACL types at start, creates and deletes ACEs per flow name, and performs
	 * the explicit expose permission check in expose.
	 */
	private AclConfigurationManager aclConfigurationManager;

	private NotificationConfigurationProvider notificationConfigurationProvider;

	/**
	 * Supplies stage stream locations per activity name; getProcessFlowOptions uses them to fill
	 * in locations that are missing.
	 */
	private JobRuntimeProvider jobRuntimeProvider;

	/**
	 * Holds the real exposed/unexposed state of a flow entity; isProcessFlowExposed and unexpose
	 * only wrap its exceptions.
	 */
	private ExposureConfigurationManager exposureConfigurationManager;

	private MetadataPersisterProvider metadataPersisterProvider;

	/**
	 * Turns a parsed export document into an ImportedProcessflow, which carries both the
	 * definition and the exposed flag written at export time.
	 */
	private ImportProcessFlowUnmarshaller importProcessFlowUnmarshaller;

	/**
	 * Source of the graph and statement builder used to add and remove the edges between activity
	 * and dataflow-version vertices.
	 */
	private GraphProvider graphProvider;

	private ProcessFlowUnmarshaller processFlowUnmarshaller;

	/**
	 * Checks a definition before it is exposed; a failed result stops doExpose from exposing
	 * anything.
	 */
	private Validator validator;

	/**
	 * Registry of activity metadata keyed by getKey(name, type). register puts entries, unregister
	 * removes them, and getActivities and getActivity read them.
	 */
	private Map<String, ActivityMetadata> activityMetadatas;

	/**
	 * Setter to set ProcessFlowPersistenceManager
	 * @param processFlowPersistenceManager ProcessFlowPersistenceManager
	 */
	public void setProcessFlowPersistenceManager(ProcessFlowPersistenceManager processFlowPersistenceManager)
	{
		this.processFlowPersistenceManager = processFlowPersistenceManager;
	}

	/**
	 * Setter to set ActivityPersistenceManager
	 * @param activityPersistenceManager ActivityPersistenceManager
	 */
	public void setActivityPersistenceManager(ActivityPersistenceManager activityPersistenceManager)
	{
		this.activityPersistenceManager = activityPersistenceManager;
	}

	/**
	 * Setter to set AclConfigurationManager
	 * @param mgr AclConfigurationManager
	 */
	public void setAclConfigurationManager(AclConfigurationManager mgr)
	{
		aclConfigurationManager = mgr;
	}

	/**
	 * Setter to set NotificationConfigurationProvider
	 * @param notificationConfigurationProvider NotificationConfigurationProvider
	 */
	public void setNotificationConfigurationProvider(NotificationConfigurationProvider notificationConfigurationProvider)
	{
		this.notificationConfigurationProvider = notificationConfigurationProvider;
	}

	/**
	 * Setter to set ExposureConfigurationManager
	 * @param exposureConfigurationManager ExposureConfigurationManager
	 */
	public void setExposureConfigurationManager(ExposureConfigurationManager exposureConfigurationManager)
	{
		this.exposureConfigurationManager = exposureConfigurationManager;
	}

	/**
	 * Setter to set JobRuntimeProvider
	 * @param jobRuntimeProvider JobRuntimeProvider
	 */
	public void setJobRuntimeProvider(JobRuntimeProvider jobRuntimeProvider)
	{
		this.jobRuntimeProvider = jobRuntimeProvider;
	}

	/**
	 * Setter to set ProcessFlowUnmarshaller
	 * @param processFlowUnmarshaller ProcessFlowUnmarshaller
	 */
	public void setProcessFlowUnmarshaller(ProcessFlowUnmarshaller processFlowUnmarshaller)
	{
		this.processFlowUnmarshaller = processFlowUnmarshaller;
	}

	/**
	 * Method to set MetadataPersisterProvider
	 * @param metadataPersisterProvider MetadataPersisterProvider
	 */
	public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
		this.metadataPersisterProvider = metadataPersisterProvider;
	}

	/**
	 * Setter to set ImportProcessFlowUnmarshaller
	 * @param importProcessFlowUnmarshaller ImportProcessFlowUnmarshaller
	 */
	public void setImportProcessFlowUnmarshaller(ImportProcessFlowUnmarshaller importProcessFlowUnmarshaller) {
		this.importProcessFlowUnmarshaller = importProcessFlowUnmarshaller;
	}

	/**
	 * Setter to set GraphProvider
	 * @param graphProvider GraphProvider
	 */
	public void setGraphProvider(GraphProvider graphProvider) {
		this.graphProvider = graphProvider;
	}

	/**
	 * Setter to set Validator
	 * @param validator Validator
	 */
	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}

	/**
	 * Setter to set map of activity definitions for all activies in the configuration files.
	 * @param activityMetadatas Map String,ActivityMetadata
	 */
	public void setActivityMetadatas(Map<String, ActivityMetadata> activityMetadatas)
	{
		this.activityMetadatas = activityMetadatas;
	}

	/**
	 * Registers the ACL types used for process flows and their exposure.
	 */
	@SystemMethod
	public void start()
	{
		// Both type names match the strings used in the @PreAuthorize expressions, in the
		// createAce and deleteAce calls, and in the hasPermission check in expose, so those checks
		// depend on this registration having run.
		aclConfigurationManager.registerType("Platform.ProcessFlow", 47, true);
		aclConfigurationManager.registerType("Platform.ProcessFlowExpose", 2, true);
	}

	/**
	 * Adds a Process Flow.
	 *
	 * @param processDefinition process definition to add
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@Override
	@Transactional
	@PreAuthorize("hasPermission(#processDefinition.name, 'Platform.ProcessFlow', 'CREATE')")
	@Audit(
			module = "Platform",
			level = AuditLogger.Level.INFO,
			event = "Create",
			exceptionConvertsToError = true,
			objectId = "#processDefinition.name",
			objectType = OBJECT_TYPE,
			tags = {"Configuration", "ProcessFlow"})
	public void addDefinition(ProcessFlowVersionDefinition processDefinition) throws ProcessFlowConfigurationException
	{
		// The null check comes first, so no id or audit stamp is set on a missing definition.
		if (processDefinition == null)
		{
			throw new ProcessFlowConfigurationException("Cannot create a null process");
		}

		// An id supplied by the caller is kept; a random UUID is generated only when none is set.
		if (processDefinition.getId() == null)
		{
			processDefinition.setId(UUID.randomUUID().toString());
		}
		// With no logged-in user, the name "system" is used. It is stamped as creator and modifier
		// and passed to add as the check-out owner.
		String user = getCurrentUser();
		if (user == null)
		{
			user = "system";
		}
		// A single Date instance is shared, so a new flow's created and last-modified stamps are
		// exactly equal.
		Date date = new Date();
		processDefinition.setCreatedBy(user);
		processDefinition.setCreatedDate(date);
		processDefinition.setLastModifiedBy(user);
		processDefinition.setLastModifiedDate(date);
		// add rejects a duplicate name, saves the flow, checks it out to user and creates its
		// ACEs.
		add(processDefinition, user);
	}

	/**
	 * Delete a Process Flow by processId.
	 *
	 * @param processId process ID
	 * @throws ProcessFlowConfigurationException
	 */
	@ManagedOperation(description = "Delete a Process Flow")
	@ManagedOperationParameter(name = "processId", description = "Process Flow ID")
	@Override
	@Transactional
	@PreAuthorize("hasPermission(#processId, 'Platform.ProcessFlow', 'DELETE')")
	@Audit(
			module = "Platform",
			level = AuditLogger.Level.INFO,
			event = "Delete",
			exceptionConvertsToError = true,
			objectId = "#processId",
			objectType = OBJECT_TYPE,
			tags = {"Configuration", "ProcessFlow"})
	public void deleteDefinition(String processId) throws ProcessFlowConfigurationException
	{
		// A missing flow is only logged at debug inside delete; no exception reaches the caller.
		delete(processId);
	}

	/**
	 * Retrieves a Process Flow by processId.
	 *
	 * @param processId process ID
	 */
	@ManagedOperation
	@PreAuthorize("hasPermission(#processId, 'Platform.ProcessFlow', 'READ')")
	public ProcessFlowVersionDefinition getDefinition(String processId)
	{
		// The loaded result is returned unchecked; checkOut treats a null result as "not found",
		// and validateDefinition(String) passes it straight to the validator.
		return processFlowPersistenceManager.loadCurrent(processId);
	}

	/**
	 * Updates a Process Flow.
	 *
	 * @param processFlowVersionDefinition process definition to update
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@Override
	@Transactional
	@Audit(
			module = "Platform",
			level = AuditLogger.Level.INFO,
			event = "Update",
			exceptionConvertsToError = true,
			objectId = "#processFlowVersionDefinition.name",
			objectType = OBJECT_TYPE,
			tags = {"Configuration", "ProcessFlow"})
	@PreAuthorize("hasPermission(#processFlowVersionDefinition.name, 'Platform.ProcessFlow', 'WRITE')")
	public void updateDefinition(ProcessFlowVersionDefinition processFlowVersionDefinition) throws ProcessFlowConfigurationException
	{
		// Passing true means the caller must already hold the check-out, and the flow stays
		// checked out to them after saving.
		updateProcessFlow(processFlowVersionDefinition, true);
	}

	/**
	 * Lists all process flows connected to this activity.
	 *
	 * @param activityName Name of activity
	 */
	@Override
	@PostFilter("hasPermission(filterObject.name, 'Platform.ProcessFlow', 'READ')")
	public List<ProcessFlowDescriptor> listConnectedProcessFlows(String activityName)
	{
		// @PostFilter drops every descriptor whose name the current user cannot READ, so the list
		// may be shorter than what the store holds.
		return processFlowPersistenceManager.listConnectedDescriptors(activityName);
	}

	/**
	 * Lists all descriptors.
	 */
	@Override
	@PostFilter("hasPermission(filterObject.name, 'Platform.ProcessFlow', 'READ')")
	public List<ProcessFlowDescriptor> listAllDescriptors()
	{
		// Same filtering as listConnectedProcessFlows, applied to every stored descriptor.
		return processFlowPersistenceManager.listDescriptors();
	}

	/**
	 * Unpublish all process flows connected to this activity
	 *
	 * @param activityName Name of connected activity
	 */
	@ManagedOperation(description = "Unpublish all process flows connected to this activity")
	@ManagedOperationParameters({
			@ManagedOperationParameter(name = "activityName", description = "Name of connected activity") })
	@Override
	@Transactional
	public List<String> unpublishConnectedProcessFlows(String activityName)
	{
		// Only the ids of the flows whose unexpose failed are returned. An empty list means every
		// connected flow was unexposed, or none were connected.
		List<String> problemPFs = new ArrayList<>();
		List<ProcessFlowDescriptor> descriptors = unpublishConnectedProcessFlowsReturnDescriptors(activityName);
		for (ProcessFlowDescriptor descriptor : descriptors)
			problemPFs.add(descriptor.getId());
		return problemPFs;
	}

	/**
	 * Unpublish all process flows connected to this activity
	 *
	 * @param activityName Name of connected activity
	 */
	@Override
	public List<ProcessFlowDescriptor> unpublishConnectedProcessFlowsReturnDescriptors(String activityName)
	{
		// Each connected flow is unexposed on its own. A failure is recorded and logged at debug
		// level, and the loop moves on to the next flow.
		List<ProcessFlowDescriptor> connectedPFs = listConnectedProcessFlows(activityName);
		List<ProcessFlowDescriptor> problemsPFs = new ArrayList<>();
		for (ProcessFlowDescriptor connectedPF : connectedPFs)
		{
			try
			{
				// The descriptor id is used as the exposure entity id.
				unexpose(connectedPF.getId());
			}
			catch (Exception e)
			{
				problemsPFs.add(connectedPF);
				logger.debug("Exception unpublishing process flow " + connectedPF.getId(), e);
			}
		}
		return problemsPFs;
	}

	/**
	 * Gets the process flow options marshalled as one xml.
	 * This should provide all streams usable by the process flow.
	 *
	 */
	@Override
	public String getProcessFlowOptions(String processFlow) throws ProcessFlowConfigurationException
	{
		// Every failure, including DOM creation and marshalling, is rethrown wrapped in
		// ProcessFlowConfigurationException.
		try
		{
			ProcessFlowVersionDefinition processFlowVersionDefinition = processFlowPersistenceManager
					.loadCurrent(processFlow);

			// An unknown flow gives an empty string rather than an exception or empty XML.
			if (processFlowVersionDefinition == null)
			{
				return "";
			}

			ProcessflowOptions options = new ProcessflowOptions();
			
			// Concrete input and output locations are gathered per activity and stored in options
			// under the activity label.
			for (ProcessFlowActivityDefinition a : processFlowVersionDefinition.getActivities())
			{
				List<ActivityInterfaceLocation> inputs = new ArrayList<>();
				List<ActivityInterfaceLocation> outputs = new ArrayList<>();
				
				// The runtime streams are keyed by stage name and looked up by location name. For
				// example, an input named "In1" is matched only by a stream whose stage name is
				// "In1".
				Map<String, StageStreamLocation> streamLocations = convert(jobRuntimeProvider.getJobStreams(a.getActivityName()));
				
				if (a.getInputs() != null)
				{
					for (ActivityInterfaceLocation loc : a.getInputs())
					{
						// Only ConcreteActivityLocation entries reach the options; other location
						// kinds are skipped.
						if (loc instanceof ConcreteActivityLocation)
						{
							// A location that already has a target is kept as it is; only a
							// missing one is filled from the runtime stream, and only when a
							// stream matches.
							if (loc.getLocation() == null)
							{
								StageStreamLocation matchingLocation = streamLocations.get(loc.getName());
								if (matchingLocation != null)
								{
									// The new location copies the stream's stage name as its id
									// and the stream URL as its url. It is written into the loaded
									// definition's own location object.
									StreamDataSourceLocation ll = new StreamDataSourceLocation();
									ll.setLocationId(matchingLocation.getStageName());
									ll.setUrl(matchingLocation.getStreamURL());
									((ConcreteActivityLocation)loc).setLocation(ll);
								}
							}
							inputs.add(loc);
						}
					}
					// Same handling as the inputs loop above, applied to the activity's outputs.
					for (ActivityInterfaceLocation loc : a.getOutputs())
					{
						if (loc instanceof ConcreteActivityLocation)
						{
							if (loc.getLocation() == null)
							{
								StageStreamLocation matchingLocation = streamLocations.get(loc.getName());
								if (matchingLocation != null)
								{
									StreamDataSourceLocation ll = new StreamDataSourceLocation();
									ll.setLocationId(matchingLocation.getStageName());
									ll.setUrl(matchingLocation.getStreamURL());
									((ConcreteActivityLocation)loc).setLocation(ll);
								}
							}
							outputs.add(loc);
						}
					}
				}
				
				// An activity with no concrete locations is left out entirely. If either side has
				// entries, both lists are set, and one may be empty.
				if (inputs.size() > 0 || outputs.size() > 0)
				{
					options.setInputs(a.getLabel(), inputs);
					options.setOutputs(a.getLabel(), outputs);
				}
			}
			
			// The options are marshalled into a fresh DOM document and serialized to the XML
			// string returned.
			ProcessFlowOptionsMarshaller marshaller = new ProcessFlowOptionsMarshaller();
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			marshaller.marshall(options, document);
			return XMLUtil.asXML(document);
		}
		catch (Exception e)
		{
			throw new ProcessFlowConfigurationException(e);
		}
	}

	/**
	 * Export Process Flow as XML string.
	 *
	 * @param versionId ID of Process Flow version to export
	 * @return XML string of Process Flow
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@ManagedOperation(description = "Export Process Flow as XML string")
	@ManagedOperationParameter(name = "processFlowID", description = "ID of Process Flow to export")
	@Override
	@Transactional
	public String exportProcessFlowByVersionId(String versionId) throws ProcessFlowConfigurationException
	{

		// Exports one specific version. Its exposed flag is written into the XML, so importing it
		// can expose it again.
		ProcessFlowVersionDefinition processFlowVersionDefinition = processFlowPersistenceManager
				.loadVersion(versionId);
		boolean exposed = processFlowPersistenceManager.isVersionExposed(versionId);
		return exportProcessFlow(processFlowVersionDefinition, exposed);
	}

	/**
	 * Export Process Flow as XML string.
	 * @param processFlow Process Flow to export
	 * @return XML string of Process Flow
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@Transactional
	public String exportProcessFlow(ProcessFlowVersionDefinition processFlow) throws ProcessFlowConfigurationException
	{
		// The exposed flag is always false on this path, so an import of this output never exposes
		// the flow.
		return exportProcessFlow(processFlow, false);
	}

	/**
	 * Import a process flow from XML.
	 *
	 * @param processFlowXML String representing Process Flow in XML format
	 * @param updateIfExists update processflow if it exists
	 * @return ProcessFlowVersionDefinition
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@ManagedOperation(description = "Import a process flow from XML")
	@ManagedOperationParameters({
			@ManagedOperationParameter(name = "processFlowXML", description = "XML representation of exported Process Flow"),
			@ManagedOperationParameter(name = "updateIfExists", description = "update processflow if it exists") })
	@Override
	public ProcessFlowVersionDefinition importProcessFlow(String processFlowXML, boolean updateIfExists)
			throws ProcessFlowConfigurationException
	{
		try
		{
			// The XML is parsed into a DOM, then unmarshalled into the flow plus its exported
			// exposed flag before the import logic runs.
			Document document = XMLUtil.createDocument(new StringReader(processFlowXML));
			ImportedProcessflow importedProcessflow = importProcessFlowUnmarshaller.unmarshall(document);

			return importProcessFlow(importedProcessflow, updateIfExists);

		}
		catch (ProcessFlowConfigurationException e)
		{
			// Configuration exceptions are rethrown unchanged so their messages are kept; anything
			// else is wrapped below.
			throw (e);
		}
		catch (Exception e)
		{
			throw new ProcessFlowConfigurationException(e);
		}

	}

	/**
	 * Import a process flow from XML.
	 *
	 * @param processFlowXML String representing Process Flow in XML format
	 * @return ProcessFlowVersionDefinition
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@ManagedOperation(description = "Import a process flow from XML")
	@ManagedOperationParameter(name = "processFlowXML", description = "XML representation of exported Process Flow")
	@Override
	public ProcessFlowVersionDefinition importProcessFlow(String processFlowXML)
			throws ProcessFlowConfigurationException
	{
		// Defaults to replacing an existing flow of the same name, after backing it up as a
		// version.
		return importProcessFlow(processFlowXML, true);
	}

	/**
	 * Update Process Flow.
	 *
	 * @param processDefinition process definition
	 * @throws ProcessFlowConfigurationException
	 */
	@Transactional
	@PreAuthorize("hasPermission(#processDefinition.name, 'Platform.ProcessFlow', 'WRITE')")
	void updateProcessFlow(ProcessFlowVersionDefinition processDefinition, boolean requiresCheckout)
			throws ProcessFlowConfigurationException
	{
		if (processDefinition == null)
		{
			// Null is rejected before any persistence lookup.
			throw new ProcessFlowConfigurationException("Cannot update a null process");
		}

		// get pre-existing process flow descriptor and check out status
		if (!processFlowPersistenceManager.exists(processDefinition.getName()))
		{
			// The lookup is by name, so a caller-supplied id cannot point the update at a
			// different record.
			throw new ProcessFlowConfigurationException(
					"Process Flow does not exist. Update failed: " + processDefinition.getName());
		}

		ProcessFlowDescriptor processFlowDescriptor = processFlowPersistenceManager
				.loadCurrentDescriptor(processDefinition.getName());
		// The stored id replaces whatever id the caller sent, so the save overwrites the existing
		// flow.
		processDefinition.setId(processFlowDescriptor.getId());

		String currentUser = getCurrentUser();
		// When check-out is required, the flow must be checked out, and to the current user. For
		// example, held by "alice" with current user "bob", this throws a message naming alice.
		// The import path passes false and skips both checks.
		if (requiresCheckout)
		{
			String checkedOutUser = processFlowPersistenceManager.getCheckedOutUser(processDefinition.getName());
			if (checkedOutUser == null)
			{
				throw new ProcessFlowConfigurationException("Process flow is not checked out. Check-in failed.");
			}
			else if (!checkedOutUser.equals(currentUser))
			{
				throw new ProcessFlowConfigurationException("Process flow currently checked out to " + checkedOutUser);
			}
		}

		// Creator and creation date are always copied from the stored descriptor, so an update
		// cannot change them.
		processDefinition.setCreatedBy(processFlowDescriptor.getCreatedBy());
		processDefinition.setCreatedDate(processFlowDescriptor.getCreatedDate());
		processDefinition.setLastModifiedBy(currentUser);
		processDefinition.setLastModifiedDate(new Date());

		// With check-out required, the flow is checked out again to the current user after saving.
		// Without it, no check-out call is made.
		persistProcessFlow(processDefinition, requiresCheckout ? currentUser : null);

	}
	
	/**
	 * Updates a Process Flow definition only. metadata isn't changed.
	 *
	 * @param processDefinition process definition to update
	 * @throws ProcessFlowConfigurationException ProcessFlowConfigurationException
	 */
	@Transactional
	@PreAuthorize("hasPermission(#processDefinition.name, 'Platform.ProcessFlow', 'WRITE')")
	void updateProcessFlowDefinition(ProcessFlowVersionDefinition processDefinition)
			throws ProcessFlowConfigurationException
	{

		if (processDefinition == null)
		{
			throw new ProcessFlowConfigurationException("Cannot update a null process");
		}

		String currentUser = getCurrentUser();
		// There is no existence check here; the only caller in this class passes flows obtained
		// from listConnected.
		ProcessFlowDescriptor persistentDefinition = processFlowPersistenceManager
				.loadCurrentDescriptor(processDefinition.getName());
		// As in updateProcessFlow, the creation stamps come from the stored descriptor and the
		// modification stamps from the current user and time.
		processDefinition.setCreatedBy(persistentDefinition.getCreatedBy());
		processDefinition.setCreatedDate(persistentDefinition.getCreatedDate());
		processDefinition.setLastModifiedBy(currentUser);
		processDefinition.setLastModifiedDate(new Date());

		// The current owner, whoever it is, is passed back to persistProcessFlow. Rewriting an
		// activity interface therefore checks the flow out again to that same owner, or skips
		// check-out when there is none.
		String checkOutUser = processFlowPersistenceManager.getCheckedOutUser(processDefinition.getName());

		persistProcessFlow(processDefinition,checkOutUser);
	}

	/**
	 * Checkout a Process Flow by processId.
	 *
	 * @param processId process ID
	 * @return the checked out process flow definition
	 * @throws ProcessFlowConfigurationException
	 */
	@Override
	@Transactional
	@PreAuthorize("hasPermission(#processId, 'Platform.ProcessFlow', 'WRITE') || hasPermission(#processId, 'Platform.ProcessFlowExpose', 'WRITE')")
	public ProcessFlowVersionDefinition checkOut(String processId) throws ProcessFlowConfigurationException
	{
		// The current definition is read at most MAX_RETRIES (2) times, stopping at the first
		// non-null read. For example, null then a definition returns on the second read; null
		// twice throws below.
		final int MAX_RETRIES = 2;
		ProcessFlowVersionDefinition processFlow = null;
		int retries = 0;
		while (processFlow == null && (retries < MAX_RETRIES))
		{
			processFlow = processFlowPersistenceManager.loadCurrent(processId);
			retries++;
		}
		if (processFlow == null)
		{
			throw new ProcessFlowConfigurationException("Unable to checkout process flow " + processId);
		}
		String currentUser = getCurrentUser();
		// Check-out is recorded after the load succeeds. The definition returned is the one read
		// before the check-out call.
		processFlowPersistenceManager.checkOut(processId, currentUser);
		if (logger.isTraceEnabled())
		{
			logger.trace("Process flow " + processFlow.getId() + " checked out by " + currentUser);
		}
		return processFlow; // Return process definition after it's been checked out
	}

	/**
	 * Check in a Process Flow by processId.
	 *
	 * @param processId process ID
	 * @throws ProcessFlowConfigurationException
	 */
	@ManagedOperation(description = "Check in a Process Flow")
	@ManagedOperationParameter(name = "processId", description = "Process Flow ID")
	@Override
	@Transactional
	@PreAuthorize("hasPermission(#processId, 'Platform.ProcessFlow', 'WRITE') || hasPermission(#processId, 'Platform.ProcessFlowExpose', 'WRITE')")
	public void checkIn(String processId) throws ProcessFlowConfigurationException
	{
		{
			// Only the user who holds the check-out can check in; a flow with no owner fails with
			// an exception too.
			String currentUser = getCurrentUser();
			String checkedOutUser = processFlowPersistenceManager.getCheckedOutUser(processId);
			if (checkedOutUser != null)
			{
				if (!checkedOutUser.equals(currentUser))
				{
					throw new ProcessFlowConfigurationException(
							"Process flow currently checked out to " + checkedOutUser);
				}
				processFlowPersistenceManager.checkIn(processId, false);
				if (logger.isTraceEnabled())
				{
					logger.trace("Process flow " + processId + " checked in by " + currentUser);
				}
			}
			else
			{
				throw new ProcessFlowConfigurationException("Process flow is not checked out. Check-in failed.");
			}
		}
	}

	/**
	 * Exposes a process flow version.
	 *
	 * @param versionId version ID to expose
	 *
	 * @return ValidationResults
	 * @throws ProcessFlowConfigurationException
	 */
	@Override
	@Transactional
	public ValidationResults expose(String versionId) throws ProcessFlowConfigurationException
	{
		// Thrown before the try block, so a null id surfaces as IllegalArgumentException and is
		// not wrapped.
		if (versionId == null)
		{
			throw new IllegalArgumentException("versionId cannot be null");
		}

		try
		{

			ProcessFlowVersionDefinition processFlowVersionDefinition = processFlowPersistenceManager
					.loadVersion(versionId);
			// The expose permission is checked against the flow name, which is known only after
			// loading the version. The AccessDeniedException is thrown inside the try, so callers
			// receive it wrapped in ProcessFlowConfigurationException.
			if (!aclConfigurationManager.hasPermission(processFlowVersionDefinition.getName(),
					"Platform.ProcessFlowExpose", SpectrumPermission.WRITE.getMask()))
				throw new AccessDeniedException("Unauthorized access");
			return doExpose(versionId, processFlowVersionDefinition.getName(), processFlowVersionDefinition);
		}
		catch (Exception e)
		{
			throw new ProcessFlowConfigurationException(e);
		}
	}

	/**
	 * Validates, then exposes the version. processFlowId is the flow name, given by expose.
	 */
	@Audit(
			module = "Platform",
			level = AuditLogger.Level.INFO,
			event = "Expose",
			exceptionConvertsToError = true,
			objectId = "#processFlowId",
			objectType = OBJECT_TYPE,
			tags = {"Configuration", "ProcessFlow"})
	private ValidationResults doExpose(String versionId, String processFlowId,
			ProcessFlowVersionDefinition processFlowVersionDefinition) throws Exception
	{
		// On a failed validation the results are returned without exposing anything, so callers
		// must check isSuccess themselves; importProcessFlow does.
		ValidationResults results = validateDefinition(processFlowVersionDefinition);
		if (results.isSuccess())
		{
			// An existing exposure is removed first, using the definition's entity id, before the
			// requested version is exposed.
			boolean isEntityExposed = isProcessFlowExposed(processFlowId);
			if(isEntityExposed)
				unexpose(processFlowVersionDefinition.getEntityId());
			processFlowPersistenceManager.expose(versionId);
		}
		return results;
	}

	/**
	 * Checks if a Process Flow is exposed by entity id.
	 *
	 * @param processFlowId process flow id
	 * @return boolean
	 * @throws ProcessFlowConfigurationException
	 */
	@Override
	public boolean isProcessFlowExposed(String processFlowId) throws ProcessFlowConfigurationException
	{
		try
		{
			// Exposure is checked for the EntityType.ProcessFlow entity; callers in this class
			// pass the flow name.
			return exposureConfigurationManager.isEntityExposed(processFlowId, EntityType.ProcessFlow);
		}
		catch (ExposureConfigurationException e)
		{
			throw new ProcessFlowConfigurationException(e);
		}
	}

	/**
	 * Unexposes a ProcessFlow.
	 *
	 * @param processEntityId process entity ID
	 * @throws ProcessFlowConfigurationException
	 */
	@Override
	@Transactional
	@PreAuthorize("hasPermission(#processEntityId, 'Platform.ProcessFlowExpose', 'WRITE')")
	@Audit(
			module = "Platform",
			level = AuditLogger.Level.INFO,
			event = "Unexpose",
			exceptionConvertsToError = true,
			objectId = "#processEntityId",
			objectType = OBJECT_TYPE,
			tags = {"Configuration", "ProcessFlow"})
	public void unexpose(String processEntityId) throws ProcessFlowConfigurationException
	{
		if (processEntityId == null)
		{
			// Thrown before the try, so it reaches the caller unwrapped.
			throw new IllegalArgumentException("processId cannot be null");
		}
		try
		{
			// Only ExposureConfigurationException is converted; any other runtime failure
			// propagates as is.
			exposureConfigurationManager.unexpose(processEntityId, EntityType.ProcessFlow);
		}
		catch (ExposureConfigurationException e)
		{
			throw new ProcessFlowConfigurationException(e);
		}
	}

	/**
	 * Get the list of all the currently registered activity types.
	 */
	@Override
	public Collection<ActivityMetadata> getActivities()
	{
		// A read-only view of the live map values, so later register and unregister calls show
		// through it.
		return Collections.unmodifiableCollection(activityMetadatas.values());
	}

	@Override
	@ManagedOperation
	public ActivityMetadata getActivity(String name, String type) {
		// The key is type then name. For example, name "Geo" with type "T" becomes "T.Geo", and a
		// null name gives just "T".
		return activityMetadatas.get(getKey(name, type));
	}

	/**
	 * Adds a new flow or replaces an existing one by name, then optionally commits and exposes a
	 * version as the export recorded.
	 */
	private ProcessFlowVersionDefinition importProcessFlow(ImportedProcessflow importedProcessflow,
			boolean updateIfExists) throws ProcessFlowConfigurationException
	{
		// With updateIfExists false, an existing name is an error and nothing is written.
		if (!updateIfExists && processFlowExists(importedProcessflow.getName()))
		{
			throw new ProcessFlowConfigurationException("Process flow already exists.");
		}

		// Before the overwrite, the current definition is committed as a version named "Backed up
		// <date>", so the previous state stays retrievable.
		if (processFlowExists(importedProcessflow.getName()) && updateIfExists)
		{
			// back up existing
			ProcessFlowVersionDefinition processFlowVersionDefinition = getDefinition(importedProcessflow.getName());
			// The backup copy's created date is set to now before it is committed as a version.
			processFlowVersionDefinition.setCreatedDate(new Date());
			commit(processFlowVersionDefinition, "Backed up " + new Date(),
					"Backup existing Process Flow due to import");
			// update
			updateProcessFlow(importedProcessflow.getProcessFlow(), false);
		}
		else
		{
			// addDefinition leaves the new flow checked out to the importing user; checkIn
			// releases it right away, so the flow does not stay checked out.
			addDefinition(importedProcessflow.getProcessFlow());
			checkIn(importedProcessflow.getName());
		}

		// A version is exposed only when the export marked it exposed and the flow, looked up by
		// name, is not exposed already.
		boolean expose = importedProcessflow.isExposed() && !isProcessFlowExposed(importedProcessflow.getName());
		if (expose)
		{
			// create a new version
			importedProcessflow.getProcessFlow().setCreatedDate(new Date());
			// The imported definition is committed as a version named "Imported <date>", and that
			// version's id is what gets exposed.
			String versionId = commit(importedProcessflow.getProcessFlow(), "Imported " + new Date(),
					"Process Flow imported and exposed");
			ValidationResults results = expose(versionId);
			if (!results.isSuccess())
			{
				// A failed validation becomes a ProcessFlowConfigurationException wrapping
				// ValidationException, which carries the results.
				throw new ProcessFlowConfigurationException(new ValidationException(results));
			}
		}

		// Returns the imported definition as changed along the way: id, audit stamps and, when
		// exposed, version name and comment.
		return importedProcessflow.getProcessFlow();
	}

	/**
	 * Register an activity definition.
	 *
	 * @param metadata The activity definition.
	 * @param isUpdate True if activity metadata already exists and this update is during refresh 
	 *                 OR false if new activity is being registered.
	 * @throws ProcessFlowConfigurationException if it fails on a new activity
	 */
	@Transactional
	@Override
	public void register(ActivityMetadata metadata, boolean isUpdate) throws ProcessFlowConfigurationException
	{
		// On a refresh, every connected flow's matching activities are rewritten to the new
		// interface first, and each of those flows is saved.
		if (isUpdate)
		{
			updateProcessFlowActivities(metadata);
		}

		logger.debug("Adding persistent activity: {}", metadata.getName());
		// The activity type is saved by name on both new registration and refresh.
		ActivityTypeDefinition activityTypeDefinition = new ActivityTypeDefinition(metadata.getName());
		activityPersistenceManager.save(activityTypeDefinition);

		// For job activities, every existing edge to a dataflow version is removed, then edges to
		// the version given by getJobVersionId are added. The activity ends up linked to that
		// single version.
		if (JOB_TYPE.equals(metadata.getType()))
		{
			removeRelationshipActivityDataflowVersion(metadata.getName());
			addRelationshipActivityDataflowVersion(metadata.getName(), metadata.getJobVersionId());
		}

		// Each metadata persister is given the activity type's id and name.
		callAllPersisters(activityTypeDefinition);
		// Any earlier entry under the same type and name key is replaced.
		activityMetadatas.put(getKey(metadata.getName(), metadata.getType()), metadata);
	}

	/**
	 * Unregister an activity definition.
	 *
	 * @param metadata The activity metadata.
	 * @param deleted True if activity is being deleted OR false if being re-registered.
	 */
	@Override
	@Transactional
	public void unregister(ActivityMetadata metadata, boolean deleted)
	{
		// A deletion removes the persisted activity type but leaves graph edges alone. A
		// re-registration of a job activity removes only its dataflow edges.
		if (deleted) // activity is being deleted
		{
			logger.debug("Removing persistent activity: {}", metadata.getName());
			activityPersistenceManager.delete(metadata.getName());
		}
		else if (JOB_TYPE.equals(metadata.getType()))
		{
			removeRelationshipActivityDataflowVersion(metadata.getName());
		}

		// The registry entry is removed in both cases, under the same key register used.
		activityMetadatas.remove(getKey(metadata.getName(), metadata.getType()));
	}

	/**
	 * Updates the activity in all the process flows it is connected to. Connected process flows are identified by the supplied
	 * activity name.
	 *
	 * @param metadata - Activity meta data used for updating activity in an existing process flow.
	 *
	 */
	@Transactional
	void updateProcessFlowActivities(ActivityMetadata metadata) throws ProcessFlowConfigurationException
	{
		// Every version listed as connected to the activity name is rewritten and saved. An
		// exception stops the loop at that flow.
		List<ProcessFlowVersionDefinition> listVersions = processFlowPersistenceManager
				.listConnected(metadata.getName());
		for (ProcessFlowVersionDefinition processFlowVersionDefinition : listVersions)
		{
			updateProcessFlowActivity(processFlowVersionDefinition, metadata);
			updateProcessFlowDefinition(processFlowVersionDefinition);
		}
	}

	/**
	 * Removes the activity to exposed dataflow relationship for a job activity.
	 *
	 * @param activityName activity name
	 */
	private void removeRelationshipActivityDataflowVersion(String activityName)
	{
		logger.debug("Remove activity links to exposed dataflow: {}", activityName);
		Graph graph = graphProvider.getGraph();
		// Matches the activity vertex by name, then any edge of either relationship type in either
		// direction to a dataflow-version vertex, and returns those edges.
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match("n0", "platform_Activity").vertexProperties(Property.eq("name", activityName))
						.relatesTo(Direction.BOTH, "n1", "activityDataflow", "dataflowActivity")
						.vertex("n2", "platform_DataflowVersion"))
				.with(Results.alias("n1")).returnValue(Results.alias("n1"));
		GraphResult result = graph.execute(graphStatement);
		// An activity with no such edges needs no removal, so the method returns early.
		if (result.isEmpty())
		{
			return;
		}
		List<Edge> edges = result.get("n1", Edge.class);
		for (Edge edge : edges)
		{
			// Each matched edge is removed on its own.
			graph.remove(edge);
		}
	}

	/**
	 * Adds the activity to exposed dataflow relationship for a job activity.
	 *
	 * @param activityName activity name
	 * @param jobVersionId job version id
	 */
	private void addRelationshipActivityDataflowVersion(String activityName, String jobVersionId)
	{
		logger.debug("Adding activity link to exposed dataflow: {}", activityName);
		Graph graph = graphProvider.getGraph();
		// Links the activity vertex, matched by name, to the dataflow-version vertex, matched by
		// id, with an activityDataflow edge.
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match("n0", "platform_Activity").vertexProperties(Property.eq("name", activityName)))
				.match(Criteria.match("n3", "platform_DataflowVersion").vertexProperties(Property.eq("id", jobVersionId)))
				.with(Results.alias("n0"), Results.alias("n3")).merge("n0", "activityDataflow", "n3");
		graph.execute(graphStatement);

		logger.debug("Adding activity link from exposed dataflow: {}", activityName);
		// Writes the reverse dataflowActivity edge, so both directions exist. These are the same
		// two relationship types removeRelationshipActivityDataflowVersion matches.
		graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match("n0", "platform_Activity").vertexProperties(Property.eq("name", activityName)))
				.match(Criteria.match("n3", "platform_DataflowVersion").vertexProperties(Property.eq("id", jobVersionId)))
				.with(Results.alias("n0"), Results.alias("n3")).merge("n3", "dataflowActivity", "n0");
		graph.execute(graphStatement);

	}

	/**
	 * Utility method to call all persisters
	 *
	 * This method needs to run as system user.
	 *
	 * @param activityTypeDefinition activity type
	 */
	@SystemMethod
	private void callAllPersisters(ActivityTypeDefinition activityTypeDefinition)
	{
		// "*" is passed as the selector for persisters of ActivityTypeInfo. All returned
		// persisters get the same info object, built from the saved definition's id and name.
		List<MetadataPersister<ActivityTypeInfo>> metadataPersisters = metadataPersisterProvider
				.getMetadataPersisters(ActivityTypeInfo.class, "*");
		ActivityTypeInfo activityTypeInfo = new ActivityTypeInfo(activityTypeDefinition.getId(),
				activityTypeDefinition.getName());
		metadataPersisters.forEach(persister -> persister.persist(activityTypeInfo));
	}

	/**
	 * Loops through the activities in a process flow and updates the ones that match the provided activity meta data.
	 *
	 * @param pflowDefinition - Process flow to check for matching activity names.
	 * @param metadata - Meta data containing updated activity interface information.
	 *
	 */
	private void updateProcessFlowActivity(ProcessFlowVersionDefinition pflowDefinition, ActivityMetadata metadata)
	{
		// Matching is by activity name, so every instance of that activity in the flow is updated.
		for (ProcessFlowActivityDefinition activityDef : pflowDefinition.getActivities())
		{
			if (activityDef.getActivityName().equals(metadata.getName()))
			{
				// Inputs and outputs are rebuilt separately from the matching halves of the new
				// activity interface.
				activityDef.setInputs(
						getUpdatedActivityLocations(metadata.getActivityInterface().getInputs(), activityDef.getInputs()));
				activityDef.setOutputs(
						getUpdatedActivityLocations(metadata.getActivityInterface().getOutputs(), activityDef.getOutputs()));
			}
		}
	}

	/**
	 * Compares the new activity location meta data objects with the current activity location objects; if names match then the
	 * current activity location object is added to the new list of activity location objects.
	 *
	 * @param currentMetadata - Activity location meta data objects used for comparison.
	 * @param currentLocations - Activity location objects used for comparison.
	 *
	 * @return - List of updated activity locations to be used for updating the activity in the process flow.
	 *
	 */
	private ActivityInterfaceLocation[] getUpdatedActivityLocations(List<ActivityLocationMetadata> currentMetadata,
			ActivityInterfaceLocation[] currentLocations)
	{
		// Current locations are indexed by name. Collectors.toMap throws IllegalStateException if
		// two current locations share a name.
		Map<String, ActivityInterfaceLocation> locationMap = Arrays.stream(currentLocations)
				.collect(Collectors.toMap(ActivityInterfaceLocation::getName, a -> a));
		List<ActivityInterfaceLocation> newLocations = new ArrayList<ActivityInterfaceLocation>();
		// The result follows the metadata order. Names found in the current locations keep their
		// existing object, new names get an empty ConcreteActivityLocation, and current names
		// missing from the metadata are dropped. For example, current [A, B] with metadata [B, C]
		// gives [existing B, new C].
		for (ActivityLocationMetadata locationMetadata : currentMetadata)
		{
			if (locationMap.containsKey(locationMetadata.getName()))
			{
				newLocations.add(locationMap.get(locationMetadata.getName()));
			}
			else
			{
				ConcreteActivityLocation newLoc = new ConcreteActivityLocation();
				newLoc.setName(locationMetadata.getName());
				newLocations.add(newLoc);
			}
		}
		return newLocations.toArray(new ActivityInterfaceLocation[newLocations.size()]);
	}

	/**
	 * Add a process and check out to the current user
	 *
	 * @param processDefinition process definition
	 * @param checkOutUser user name
	 * @throws ProcessFlowConfigurationException
	 */
	private synchronized void add(ProcessFlowVersionDefinition processDefinition, String checkOutUser)
			throws ProcessFlowConfigurationException
	{

		// The existence check and the ACEs below are keyed by name. Synchronized only serialises
		// this instance, not other nodes.
		if (processFlowExists(processDefinition.getName()))
		{
			// The duplicate is detected by name, but the exception carries the definition's id.
			throw new ProcessFlowExistsException(processDefinition.getId());
		}
		// The flow is saved first, then ACEs for both the process flow and expose ACL types are
		// created under its name.
		persistProcessFlow(processDefinition, checkOutUser);
		aclConfigurationManager.createAce("Platform.ProcessFlow", processDefinition.getName());
		aclConfigurationManager.createAce("Platform.ProcessFlowExpose", processDefinition.getName());
	}

	private void persistProcessFlow(ProcessFlowVersionDefinition processFlowVersionDefinition, String checkOutUser)
	{
		// The definition is always saved; check-out is recorded only when an owner is given.
		processFlowPersistenceManager.saveCurrent(processFlowVersionDefinition);
		if (checkOutUser != null)
		{
			processFlowPersistenceManager.checkOut(processFlowVersionDefinition.getName(), checkOutUser);
		}
	}

	/**
	 * Delete a Process Flow.
	 *
	 * @param processId process ID
	 * @throws ProcessFlowConfigurationException
	 */
	private void delete(String processId) throws ProcessFlowConfigurationException
	{
		// The current definition is loaded only to confirm the flow exists; a missing flow is
		// logged at debug level and nothing else happens.
		ProcessFlowVersionDefinition deletedDefinition = processFlowPersistenceManager.loadCurrent(processId);
		if (deletedDefinition == null)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Process Flow " + processId + " not found.");
			}
		}
		else
		{
			// The flow is checked out to the current user before removal. Then the ACL entry, the
			// exposure and the expose ACL entry are removed, in that order.
			processFlowPersistenceManager.checkOut(processId, getCurrentUser());
			processFlowPersistenceManager.remove(processId);
			aclConfigurationManager.deleteAce("Platform.ProcessFlow", processId);
			unexpose(processId);
			aclConfigurationManager.deleteAce("Platform.ProcessFlowExpose", processId);
		}
	}

	/**
	 * Check if process flow already exists.
	 *
	 * @param processId process's ID
	 * @return true if the process flow exists
	 */
	@Override
	@ManagedOperation(description = "Checks if process flow already exists")
	@ManagedOperationParameter(name = "processId", description = "Process Flow Name")
	public boolean processFlowExists(String processId)
	{
		// Callers in this class pass the flow name as the argument.
		return processFlowPersistenceManager.exists(processId);
	}

	@Override
	public Notification previewNotification(NotificationDefinition notificationDefinition)
			throws NotificationConfigurationException
	{
		// Each template parameter is filled with an uppercase placeholder text, so the preview
		// shows where each run-time value would appear.
		Map<String, String> parameters = new HashMap<>();
		parameters.put("processFlowId", "PROCESS_FLOW_ID");
		parameters.put("processFlowName", "PROCESS_FLOW_NAME");
		parameters.put("username", "USERNAME");
		parameters.put("status", "STATUS");
		parameters.put("startTime", "START_TIME");
		parameters.put("endTime", "END_TIME");
		parameters.put("comments", "COMMENTS");
		parameters.put("activities", "ACTIVITIES");

		// Subject, message and destinations come from the definition; the rendering itself is done
		// by the notification provider.
		return notificationConfigurationProvider.previewNotification(notificationDefinition.getSubjectTemplate(),
				notificationDefinition.getMessageTemplate(), notificationDefinition.getDestinations(), parameters);
	}

	@Override
	public void addVersion(Version version) throws ProcessFlowConfigurationException
	{
	    if (version == null)
	    {
	        throw new ProcessFlowConfigurationException("Cannot update a null versions");
	    }

	}

	@Override
	public void removeVersion(VersionDescriptor version) throws ProcessFlowConfigurationException
	{

        if (version == null)
        {
            throw new ProcessFlowConfigurationException("Cannot remove a null versions");
        }

	}

	@Override
	public ProcessFlowVersionDefinition parseDataflowXML(byte[] bytes) throws ProcessFlowConfigurationException
	{

		try
		{
			// Any unmarshalling failure is wrapped in ProcessFlowConfigurationException.
			return processFlowUnmarshaller.unmarshal(bytes);
		}
		catch (Exception e)
		{
			throw new ProcessFlowConfigurationException(e);
		}
	}

	@ManagedOperation(description = "Validate a process flow")
	@ManagedOperationParameter(name = "processId", description = "Process Flow ID")
	public ValidationResults validateDefinition(String processId)
	{
		// Validates the current definition loaded by getDefinition.
		ProcessFlowVersionDefinition def = getDefinition(processId);
		return validateDefinition(def);
	}

	@Override
	public ValidationResults validateDefinition(ProcessFlowVersionDefinition definition){
		// The result comes entirely from the injected validator.
		return validator.validate(definition);
	}

	private String commit(ProcessFlowVersionDefinition processFlowVersionDefinition, String name, String comment)
	{
		// Version name and comment are set on the given definition itself before addVersion stores
		// it. The new version's id is returned and used by importProcessFlow to expose it.
		processFlowVersionDefinition.setVersionName(name);
		processFlowVersionDefinition.setVersionComment(comment);
		return processFlowPersistenceManager.addVersion(processFlowVersionDefinition);
	}

	private String exportProcessFlow(ProcessFlowVersionDefinition processFlow, boolean exposed)
			throws ProcessFlowConfigurationException
	{
		// A null flow is rejected; a null or blank name falls through to the exception at the end
		// of the method.
		if (processFlow == null)
		{
			throw new ProcessFlowConfigurationException("null process flow passed in.");
		}

		if (processFlow.getName() != null && processFlow.getName().trim().length() != 0)
		{
			try
			{
				// The flow is wrapped with its exposed flag, so an import can decide whether to
				// expose it.
				ImportedProcessflow importedProcessflow = new ImportedProcessflow();
				importedProcessflow.setExposed(exposed);
				importedProcessflow.setProcessFlow(processFlow);

				Marshaller<ImportedProcessflow> pflowMarshaller = new ProcessFlowMarshaller();
				Document document = XMLUtil.createDocument();

				pflowMarshaller.marshall(importedProcessflow, document);
				// An XML comment giving the export time, the current user and the local host name
				// is placed before the serialized document. A host-name lookup failure is wrapped
				// like any other error.
				return "<!--Exported " + new Date() + " by " + getCurrentUser() + " from "
						+ InetAddress.getLocalHost().getHostName() + "-->" + XMLUtil.asXML(document);
			}
			catch (Exception e)
			{
				throw new ProcessFlowConfigurationException(e);
			}
		}

		throw new ProcessFlowConfigurationException("Process Flow must have a valid name before exporting.");
	}

	private String getCurrentUser()
	{
		// May return null; addDefinition substitutes "system" in that case, and the other callers
		// use the value as it comes.
		return SecurityHelper.getInstance().getLoggedInUsername();
	}
	
	private Map<String, StageStreamLocation> convert(List<StageStreamLocation> locations)
	{
		// A null list gives an empty map. When two streams share a stage name, the later one
		// replaces the earlier one.
		Map<String, StageStreamLocation> locationMap = new HashMap<>();
		if (locations != null)
		{
			for (StageStreamLocation location : locations)
			{
				locationMap.put(location.getStageName(), location);
			}
		}
		
		return locationMap;
	}

	private String getKey(String activityName, String activityType) {
		// For example, type "T" with name "A" gives "T.A", and a null name gives "T".
		return activityType + (activityName != null ? "." + activityName : "");
	}
}
