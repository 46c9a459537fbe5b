/*
 * Holds one boolean switch, exposed as a JMX attribute and read and written through the
 * NoHostOpVerifierManager interface. The switch starts as true and is marked @PersistentAttribute
 * inside a @PersistentManager class. Collaborators arrive through setters. start registers the
 * StageTypeDefinition entity with the entity manager, so setEntityManager must have been called
 * before start runs.
 */
package com.pb.spectrum.platform.server.config.core.security.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.security.NoHostOpVerifierManager;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Manager for No Host Op Verifier configuration
 */

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=NoHostOpVerifierConfigurationManager", 
				 description = "NoHostOpVerifier Manager")
@PersistentManager(persistName = "NoHostOpVerifierConfigurationManager")
public class NoHostOpVerifierConfigurationManagerImpl implements NoHostOpVerifierManager
{	
	private EntityManager entityManager;
	private GraphProvider graphProvider;
	private GraphStatementBuilder graphStatementBuilder;
	
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;		
	}

	public void setGraphProvider(GraphProvider graphProvider) {
		this.graphProvider = graphProvider;
		
	}

	public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
		this.graphStatementBuilder = graphStatementBuilder;
		
	}

    /**
     * Needs entityManager to be injected first; called without it, this line throws a
     * NullPointerException.
     */
    public void start()
    {
        entityManager.registerEntity(StageTypeDefinition.class);
    }

    /**
     * Stays true until a stored value or a setter call replaces it. Both accessors use this
     * capitalised field name as it stands.
     */
    @PersistentAttribute
    private boolean NoHostOpVerifier = true;
    
    @Override
    @ManagedAttribute (description = "Flag for verification of Subject Alternative Name in SSL Certification")
    public void setNoHostOpVerifierConfiguration(boolean NoHostOpVerifier){
    	this.NoHostOpVerifier = NoHostOpVerifier;
    }

    @Override
    @ManagedAttribute (description = "Flag for verification of Subject Alternative Name in SSL Certification")
    public boolean isNoHostOpVerifierConfiguration(){
        return NoHostOpVerifier;
    }
}
