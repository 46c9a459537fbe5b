package com.pb.spectrum.platform.server.config.core.connection;

import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationException;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionSecurableType;

import java.util.List;
import java.util.Set;

/**
 * <p>Provides create, read, update, and delete (CRUD) operations for resource connection definitions, 
 * typically persisted in a repository for later reference. The product or technology encapsulated by 
 * a resource connection also typically persists data that SPECTRUM may not be able to assume control over.</p>
 * 
 * <p>Regardless of the type of resource connection, a definition must declare a unique name within a 
 * given resource connection type. Additionally, a definition must declare as metadata one or more arbitrary 
 * name/value pairs that will be used to instantiate a connection and manage the resource underlying the 
 * connection definition. For example, a resource connection definition that represents a JDBC connection 
 * to a Microsoft SQL Server database requires metadata such as "driver class name", "connection URL", 
 * "schema name", "username", "password, and so forth (where the supported name/value pairs depend on the 
 * corresponding resource connection provider implementation). The type of a resource connection declares 
 * a unique type of resource that can be managed by SPECTRUM. A resource connection type may have values 
 * for the type and a name (that provides a canonical name used to name definitions of the type).</p>
 * 
 * <p>Additionally, like any other SPECTRUM resource, both a resource connection definition and a resource 
 * connection type must be associated with a resource name and permission to allow only authorized users 
 * to interact with it.</p>
 * 
 * <p>Multiple resources, including <i>dataflows</i>, <i>dataflow runs</i>, <i>models</i>, and <i>report 
 * templates</i>, may have associations with one or more resource connection definitions.</p>
 * 
 * <p>Resource Connection Provider implementations may optionally mark their corresponding resources as 
 * read only and create an in-memory repository solely for the purpose of being used by the AspectJ
 * <code>@ResourceConnection</code> annotation and the require runtime functionality.</p>
 */
public interface ResourceConnectionConfigurationManager extends ResourceConnectionConfigurationProvider {
	
	/**
	 * <p>Returns all of the available resource connection securable types that are associated with an 
	 * existing provider.</p>
	 * @return all of the available resource connection securable types that are associated with an 
	 * existing provider
	 */
	public Set<ResourceConnectionSecurableType> getResourceConnectionSecurableTypes();
	
	/* --------------------*
	 * Connection Methods  *
	 * --------------------
	 */
	/**
	 * <p>Adds the specified resource connection definition to those already defined.</p>
	 * @param definition		the resource connection definition to add
	 * @throws ResourceConnectionConfigurationException	if an error occurs adding the definition
	 */
	public void createConnectionDefinition(
		ResourceConnectionDefinition	definition
	) throws ResourceConnectionConfigurationException;
	
	/**
	 * <p>Updates the specified resource connection definition to replace its existing version.</p>
	 * @param definition		the resource connection definition to update
	 * @throws ResourceConnectionConfigurationException	if an error occurs updating the definition
	 */
	public void updateConnectionDefinition(
		ResourceConnectionDefinition	definition
	) throws ResourceConnectionConfigurationException;
	
	/**
	 * <p>Removes the specified resource connection definitions from the system.</p>
	 * @param name				the name of the resource connection definition to delete
	 * @param typeName			the name of the type of resource connection that contains the named definition
	 * @throws ResourceConnectionConfigurationException	if an error occurs deleting the definition
	 */
	public void deleteConnectionDefinitionTypeName(
		String name,
		String typeName
	) throws ResourceConnectionConfigurationException;
	
	/**
	 * <p>Removes all SPECTRUM resource connection definitions for a given resource connection type from the system.</p>
	 * @param name				the name of the resource connection definitions to delete, or null to delete all
	 * @param type				the name of the type of resource connection to remove
	 * @throws ResourceConnectionConfigurationException	if an error occurs deleting all connections
	 */
	public void deleteConnectionDefinitionType(
		String name,
		String type
	) throws ResourceConnectionConfigurationException;
	
	/**
	 * <p>Lists the resource connection definitions of the named type, e.g. the connections of a JDBC driver.</p>
	 * @param typeName			the name of the type of resource connection
	 * @return the definitions of that type name
	 */
	public List<ResourceConnectionDefinition> listResourceConnectionDefinitionsTypeName(String typeName);
	
}
