package com.pb.spectrum.platform.server.config.core.dataflow;

import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.exposure.ExposureConfigurationException;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.versioning.VersionConfigurationException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * <p>Encapsulates operations for managing SPECTRUM dataflow configurations. This, among other operations, declares methods to query 
 * and manage stage context, durability of the execution state associated with stages, and associations among dataflows, including
 * between regular dataflows and sub-dataflows.</p>
 * 
 *
 */
public interface DataflowConfigurationManager extends DataflowConfigurationProvider { 
	
	/**
	 * <p>Checks for availability of a dataflow configuration with the specified dataflow identifier.</p>
	 * @param dataflowId		a dataflow identifier
	 * @return true if a dataflow configuration with the specified identifier exists otherwise false
	 */
	public boolean dataflowExists(
		String	dataflowId
	);
	
	/* --------------------------*
	 * Dataflow Version Methods  *
	 * --------------------------
	 */
	/**
	 * <p>Adds a new dataflow configuration based on the identifier defined in the dataflow version definition.</p>
	 * @param dfDef				dataflow definition to add
	 * @throws	ValidationException 		if the dataflow fails validation
	 * @throws	DataflowConfigurationException 	if an error occurs adding the resource configuration
	 */
	public void addDataflow(
		final DataflowVersionDefinition dfDef
	) throws ValidationException, DataflowConfigurationException;
		
	/**
	 * <p>Replaces the persisted version of a dataflow with the specified version by the identifier specified in the dataflow definition.</p>
	 * @param dfDef		the dataflow configuration definition to update
	 * @throws	ValidationException 	if the dataflow to change fails validation
	 * @throws DataflowConfigurationException 	if an error occurs while attempting to update a dataflow configuration.
	 */
	public void updateDataflow(
		final DataflowVersionDefinition dfDef
	) throws ValidationException, DataflowConfigurationException;
	
	/**
	 * <p>Removes all dataflow versions with the specified identifier from the system. There must be no descendant or supporting configurations
	 * that depend upon this dataflow configuration, such as unmanaged parent dataflow configurations.</p>
	 * @param		dataflowId	a dataflow resource identifier
	 * @throws DataflowConfigurationException	if an error occurs while attempting to delete a dataflow
	 */
	public void deleteDataflow(
		String dataflowId
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method to retrieve descriptors of all dataflow configurations.</p>
	 * @return descriptions of all dataflow configurations
	 * @throws DataflowConfigurationException if an error occurs while retrieving the collection of dataflow descriptors
	 */
	public List<DataflowDescriptor> listDataflows(
	) throws DataflowConfigurationException;

	/**
	 * <p>Declares a method to retrieve descriptors of all dataflow configurations with all field information populated.</p>
	 * @return descriptions of all dataflow configurations
	 * @throws DataflowConfigurationException if an error occurs while retrieving the collection of dataflow descriptors
	 */
	public List<DataflowDescriptor> listDataflowsFullDetails(
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method for exposing a dataflow configuration as a web service.</p>
	 * @return		validation results of the dataflow configuration version considered for exposure
	 * @param		dataflowId		a dataflow definition version identifier
	 * @throws	DataflowConfigurationException if an error occurs while attempting to expose a dataflow configuration as a web service
	 */
	public ValidationResults expose(
		String dataflowId
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method for unexposing a dataflow configuration as a web service.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @throws DataflowConfigurationException if an error occurs while attempting to unexpose a dataflow configuration as a web service
	 */
	public void unexpose(
		String dataflowId
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method for selecting a dataflow configuration to check out of the repository for future updating.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @return		the dataflow definition checked out of the repository
	 * @throws		DataflowConfigurationException if an error occurs while attempting to check out a dataflow configuration from the repository
	 */
	public DataflowVersionDefinition checkOut(
		String dataflowId
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method for checking in a dataflow configuration that has been checked out for updates and then unlocks it for use by other clients.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @throws	DataflowConfigurationException if an error occurs while attempting to check in a dataflow configuration
	 */
	public void checkIn(
		String dataflowId
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method for selecting a dataflow to unlock without changing it from its persisted value.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @throws		DataflowConfigurationException if errors occur while attempting to unlock a dataflow configuration
	 */
	public void unlock(
		String dataflowId
	) throws DataflowConfigurationException;

	/**
	 * <p>Declares a method for forcing a dataflow configuration to be checked back into the repository regardless of its lock status.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @throws	DataflowConfigurationException if an error occurs while attempting to force the check in of a dataflow configuration
	 */
	public void forceCheckIn(
		String dataflowId
	) throws DataflowConfigurationException;
    
    /**
     * <p>Imports a dataflow from its XML, optionally updating an existing one.</p>
     */
    public DataflowVersionDefinition importDataflow(String dataflowXML, boolean updateIfExists) throws DataflowConfigurationException;
    
    /**
     * <p>Exports the dataflow version with the given identifier as a string.</p>
     */
    public String exportDataflowByVersionId(String versionId) throws DataflowConfigurationException;
    
    /**
     * Exports the current version of the named dataflow.
     */
    public String exportDataflowByID(String dataflowName) throws DataflowConfigurationException;
    
    /**
     * The exposed flag exports the exposed version instead of the current one.
     */
    public String exportDataflowByID(String dataflowName, boolean exposed) throws DataflowConfigurationException;
	
	/**
	 * <p>Declares a method for validating a dataflow configuration.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @return		validation results of the specified dataflow
	 */
	public ValidationResults validateDataflow(
	    String dataflowId
    );
		
	/**
	 * <p>Retrieves the collection of stage descriptors for the specified dataflow configuration.</p>
	 * @param		dataflowId		a dataflow definition version identifier
	 * @return		descriptors of stages for the specified dataflow
	 */
	public List<DataflowStage> getDataflowStages(
		String	dataflowId
	);
		
	/**
	 * <p>Checks if the dataflow configuration is currently associated with any other dataflow configurations.</p>
	 * @param dataflowId	the unique identifier of the dataflow configuration to be checked
	 * @return true if any other dataflow configurations are associated with the specified dataflow configuration otherwise false
	 * @throws DataflowConfigurationException 
	 */
	public boolean isConnectedToDataflow(
		String	dataflowId
	) throws DataflowConfigurationException;
	
	/**
	 * <p>Retrieves identifiers for dataflow configurations that are associated with the specified producer stage name 
	 * that should be immediately re-executed when the stage produces output during execution or successfully completes.</p>
	 * @param stageName		the name of the stage for which to search for associated dataflow configurations
	 * @param includeSubflows 	whether the search also follows the subflows that use the stage
	 * @return a collection of unique identifiers of dataflow configurations associated with the specified producer stage
	 * @throws DataflowConfigurationException 	if an error occurs while retrieving associated dataflow identifiers
	 */
	public Set<String> getConnectedDataflowsByStage(
		String		stageName,
		boolean		includeSubflows
	) throws DataflowConfigurationException;
			
	/**
	 * <p>Queries for the collection of dataflow configurations associated with the specified producer stage name that should be 
	 * immediately re-executed when the stage produces output during execution or successfully completes.</p>
	 * @param stageName		the name of the stage that identifies the dataflows to be associated
	 * @return a collection of dataflow descriptors that are associated with the specified stage name
	 * @throws DataflowConfigurationException	if an error occurs while retrieving a collection of associated dataflows
	 */
	public Collection<DataflowDescriptor> listConnectedDataflowsByStage(
		String	stageName
	) throws DataflowConfigurationException;

	/**
	 * <p>Retrieves identifiers for dataflow configurations that are associated with the specified report template name 
	 * that should be immediately re-executed when the stage produces output during execution or successfully completes.</p>
	 * @param templateName	the name of the report template for which to search for associated dataflow configurations
	 * @return a collection of unique identifiers of dataflow configurations associated with the specified report template
	 * @throws DataflowConfigurationException 	if an error occurs while retrieving associated dataflow identifiers
	 */
	public Set<String> getConnectedDataflowsByReportTemplate(
		String		templateName
	) throws DataflowConfigurationException;
			
	/**
	 * <p>Requests that connected regular (i.e. not sub-) dataflows listed within the current dataflow model version are unpublished.</p>
	 * 
	 * @param	dataflowId	the identifier of the current dataflow model version
	 * @return descriptors of the connected dataflows (regardless of actual published status)
	 * @throws DataflowConfigurationException 	if an error occurs unpublishing the dataflows
	 */
	public List<DataflowDescriptor> unpublishConnectedDataflows(
		String dataflowId
	) throws DataflowConfigurationException;

	
	/**
	 * <p>Requests that connected regular (i.e. not sub-) dataflows listed within the current dataflow model version are unpublished.</p>
	 * 
	 * @param	dataflowId	the identifier of the current dataflow model version
	 * @param	requiresCheckout whether the dataflows must be checked out to be unpublished
	 * @return descriptors of the connected dataflows (regardless of actual published status)
	 * @throws DataflowConfigurationException 	if an error occurs unpublishing the dataflows
	 */
	public List<DataflowDescriptor> unpublishConnectedDataflows(
	    String dataflowId, 
	    boolean requiresCheckout) throws DataflowConfigurationException;
	
	/* ------------------*
	 * Template Methods  *
	 * ------------------*/
	 
	/** 
	 * <p>Retrieves a dataflow definition used as a template by which new dataflow versions can be defined.</p>
	 * @param		resourceType	resource type for which to retrieve a template
	 * @return					the configuration template or null if one is not defined
	 * @throws SpectrumException if an error occurs while retrieving the template
	 */
	public DataflowVersionDefinition getTemplate(
		String resourceType
	) throws SpectrumException;
	
	
	/**
	 * <p>Retrieves all dataflow templates stored in the system by querying for dataflow versions marked as templates.</p>
	 * @return all dataflow templates available in the system or an empty collection if no templates are defined
	 */
	public Collection<DataflowVersionDefinition> getAllTemplates();


	/**
	 * <p>Imports an already read dataflow, optionally overriding an existing one.</p>
	 */
	void importDataflow(
        ImportedDataflow dataflow, 
        boolean override) 
        throws ValidationException, DataflowConfigurationException, VersionConfigurationException, ExposureConfigurationException;
	
    /**
     * <p>Returns the names of the source and sink stages of the given dataflow, from its exposed or
     * its current version, optionally only those that can be overwritten.</p>
     */
    public List<String> getSourceSinkStageNames(String dataflowName, boolean exposed, boolean overwritableOnly) throws DataflowConfigurationException;
}
