/*
 * Stores one free-text note per entity instance in the persistence layer, where the instance is
 * identified by a parent key together with an EntityTypeDefinition naming its label and id field.
 * Reads and writes go through entityManager queries and are guarded by the Lineage Impact Analysis
 * Notes permission that start() registers. Saving a note first resolves or creates its shared type
 * definition, then reuses the id of any existing note for the same parent and label, so the note
 * is overwritten instead of duplicated. Deleting a note also drops its type definition once no
 * notes relate to it. clean() uses the graph provider to find notes whose parent vertex no longer
 * exists and deletes them in batches.
 */
package com.pb.spectrum.platform.server.config.core.metadata.note.impl;

import com.g1.dcg.server.security.SecurityHelper;
import com.pb.spectrum.api.persistence.AggregateResult;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Result;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.graph.query.VertexCriteria;
import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNote;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNoteException;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityTypeDefinition;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.metadata.note.EntityNoteManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * Notes manager implements notes for any type of entity.
 * Entity is defined by using API for EntityType - labelName and field name that will be used as unique id for the entity instance
 */
public class EntityNoteManagerImpl implements EntityNoteManager {

	private static final Logger logger = LoggerFactory.getLogger( EntityNoteManagerImpl.class );
	/**
	 * Relationship name from a type definition to its notes; deleteNote counts notes along it to
	 * decide whether the type definition is still used.
	 */
	private static String TYPE_DEFINITION_RELATION = "typeDefinition";
	/**
	 * Label of note vertices, passed to countRelated so only note relations are counted.
	 */
	private static String ENTITY_NOTE_LABEL = "platform_EntityNote";
	/**
	 * Page size for clean(): with 4500 notes it queries at offsets 0, 2000 and 4000 (less any
	 * deletions), three pages in all.
	 */
	private int MAX_BATCH = 2000;
	/**
	 * The collaborators below are set through the setters before start(); none is checked for
	 * null.
	 */
	private EntityManager entityManager;
	private AclConfigurationManager aclConfigurationManager;
	private RelationshipManager relationshipManager;
	private GraphStatementBuilder graphStatementBuilder;
	private GraphProvider graphProvider;

	public void setEntityManager( EntityManager entityManager )
	{
		this.entityManager = entityManager;
	}

	public void setAclConfigurationManager( AclConfigurationManager configMgr )
	{
		this.aclConfigurationManager = configMgr;
	}

	public void setRelationshipManager( RelationshipManager relationshipManager )
	{
		this.relationshipManager = relationshipManager;
	}

	public void setGraphStatementBuilder( GraphStatementBuilder graphStatementBuilder )
	{
		this.graphStatementBuilder = graphStatementBuilder;
	}

	public void setGraphProvider( GraphProvider graphProvider )
	{
		this.graphProvider = graphProvider;
	}

	public void start()
	{
		// Registers the notes permission type checked by the PreAuthorize rules below, and both
		// persistent classes that the other methods query.
		this.aclConfigurationManager.registerType( "Metadata Insights.Lineage Impact Analysis Notes", 3, true );
		this.entityManager.registerEntity( EntityTypeDefinition.class );
		this.entityManager.registerEntity( EntityNote.class );
	}

	@Transactional
	@PreAuthorize("hasDefaultPermission('Metadata Insights.Lineage Impact Analysis Notes', 'READ')")
	@Override
	public EntityNote get( Object parentKey, EntityType type ) throws EntityNoteException {
		// Matches on parentId and the label of the linked type definition, so the same key under
		// two labels yields two separate notes; the first match is returned, or null when there is
		// none.
		Select select =  entityManager.createStatementBuilder().select( EntityNote.class );
		select.where( StatementBuilder.and( new Clause[]{ StatementBuilder.eq( "parentId", parentKey ),
								StatementBuilder.eq( "typeDefinition.labelName", type.getLabelName() ) } ) );

		// Execute the query
		Query<EntityNote> query = entityManager.createQuery(select);
		List<EntityNote> result = query.execute().asList();
		if(result.size() == 0) {
			return null;
		} else
		{
			return result.get(0);
		}
	}

	@Transactional
	@PreAuthorize( "hasDefaultPermission('Metadata Insights.Lineage Impact Analysis Notes', 'WRITE')" )
	@Override
	public void persist( EntityNote note ) throws EntityNoteException
	{
		// Replaces the caller's type definition with the stored one, or stores it if new, so every
		// note with the same label and id field shares one definition record.
		note.setTypeDefinition(getType(note.getTypeDefinition()));
		// User name and date are always overwritten here, so values set by the caller are ignored.
		note.setUserName( SecurityHelper.getInstance().getLoggedInUsername() );
		note.setLastModifiedDate( new Date() ); //always use server time
		// parentId must be a String or this cast throws ClassCastException. If a note already
		// exists for this parent and label, taking its id makes persist update it rather than add
		// a second note.
		EntityNote notePrev = getNoteByParentId((String) note.getParentId(), note.getTypeDefinition().getLabelName());
		if(notePrev != null) note.setId(notePrev.getId());
		entityManager.persist( note );
	}

	@Transactional
	@PreAuthorize( "hasDefaultPermission('Metadata Insights.Lineage Impact Analysis Notes', 'WRITE')" )
	@Override
	public void delete( String noteId ) throws EntityNoteException
	{
		// A missing id is not an error: nothing is removed and no exception is thrown.
		EntityNote note = entityManager.find( EntityNote.class, noteId );
		//if exists - remove
		if( note != null ) deleteNote( note );
	}

	@Transactional
	@PreAuthorize( "hasDefaultPermission('Metadata Insights.Lineage Impact Analysis Notes', 'WRITE')" )
	@Override
	public void delete( Object parentKey, EntityType type ) throws EntityNoteException
	{
		// parentKey is cast to String, as in persist.
		EntityNote note = getNoteByParentId( (String) parentKey, type.getLabelName() );
		if( note != null ) deleteNote( note );
	}

	@Transactional
	@SystemMethod
	@Override
	public void clean()
	{
		logger.debug(" Clean notes ");
        //get total count of notes for proccesing
	    AggregateSelect selectCount = entityManager.createStatementBuilder().selectAggregate(EntityNote.class );
	    selectCount.count("total");
	    Query<AggregateResult> query = entityManager.createQuery(selectCount );
	    ResultSet<AggregateResult> results = query.execute();
        AggregateResult aggregateResult = results.asList().get(0);
        long total = Long.parseLong(aggregateResult.get("total").toString());

	    int deleted = 0;
	    // With a total of 4500 and 5 orphans deleted in the first page, the second page is fetched
	    // with skip 2000 - 5 = 1995, so the five rows that moved up are still examined.
	    for(int skip = 0; skip < total; skip+= MAX_BATCH){//process notes by batch
	        Select select =  entityManager.createStatementBuilder().select( EntityNote.class );
	        // Deleted notes shift later rows back, so the offset leaves them out.
	        select.setSkipResults(skip - deleted);
	        select.setMaxResults(MAX_BATCH);

	        Query<EntityNote> queryNotes = entityManager.createQuery( select );
	        List<EntityNote> notes = queryNotes.execute().asList();
	        for (EntityNote note : notes) {
	            // Each note costs one graph count query, and a deletion may also remove its type
	            // definition through deleteNote.
	            if(!isParentExist( note )){
	                deleteNote( note );
	                deleted++;
	            }
	        }
	    }

	}

	@Transactional
    @PreAuthorize("hasDefaultPermission('Metadata Insights.Lineage Impact Analysis Notes', 'READ')")
	@Override
	public long getCount() throws EntityNoteException
	{
		logger.debug("Get notes count");
		AggregateSelect selectCount = entityManager.createStatementBuilder().selectAggregate(EntityNote.class);
               selectCount.count("total");
		Query<AggregateResult> query = entityManager.createQuery(selectCount);
		ResultSet<AggregateResult> results = query.execute();
		AggregateResult aggregateResult = results.asList().get(0);
		// The count arrives as an aggregate value of unspecified type, so it is converted through
		// its string form.
		return Long.parseLong(aggregateResult.get("total").toString());
	}

	@Transactional
	@PreAuthorize("hasDefaultPermission('Metadata Insights.Lineage Impact Analysis Notes', 'READ')")
	@Override
	public List<EntityNote> getNotes(int skip, int limit) {

		Select select =  entityManager.createStatementBuilder().select( EntityNote.class );
		select.setSkipResults(skip);
		select.setMaxResults(limit);

		// Execute the query
		Query<EntityNote> query = entityManager.createQuery(select);
		List<EntityNote> result = query.execute().asList();
		// An empty page yields null rather than an empty list, so callers must check for null.
		if(result.size() == 0) {
			return null;
		} else
		{
			return result;
		}
	}

	/**
	 * Gets type for a note parent, saving it first if it does not exist yet
	 */
	private EntityTypeDefinition getType( EntityTypeDefinition type ) {

		// A definition matches only if both labelName and fieldIdName agree; the same label with a
		// different id field gets its own record.
		Select select =  entityManager.createStatementBuilder().select( EntityTypeDefinition.class );
		select.where( StatementBuilder.and( new Clause[]{ StatementBuilder.eq( "labelName", type.getLabelName()),
						   StatementBuilder.eq( "fieldIdName", type.getFieldIdName()) } ) );
		Query<EntityTypeDefinition> query = entityManager.createQuery(select);
		List<EntityTypeDefinition> result = query.execute().asList();
		if(result.size() == 0) {
			// The instance returned by persist is used, so the note links to the stored
			// definition.
			return entityManager.persist( type ); //save new type and return it
		} else
		{
			return result.get(0);
		}
	}

	/**
	 * get note by parent uuid
	 */
	private EntityNote getNoteByParentId( String parentKey, String parentLabel) {
		Select select =  entityManager.createStatementBuilder().select( EntityNote.class );
		select.where( StatementBuilder.and( new Clause[]{ StatementBuilder.eq( "parentId", parentKey ),
						   StatementBuilder.eq( "typeDefinition.labelName", parentLabel ) } ) );

		// Execute the query
		Query<EntityNote> query = entityManager.createQuery(select);
		List<EntityNote> result = query.execute().asList();
		if(result.size() == 0) {
			return null;
		} else
		{
			return result.get(0);
		}

	}

	/**
	 * Removes note and note type if there are no more notes for this type
	 */
	private  void deleteNote( EntityNote note )
	{
		// The note is removed before counting so it is no longer among the related notes; when the
		// count then reaches zero, the now unused type definition is removed too.
		entityManager.remove( EntityNote.class, note.getId() );
		if(relationshipManager.countRelated( note.getTypeDefinition(), TYPE_DEFINITION_RELATION, ENTITY_NOTE_LABEL) == 0){ //was last note for this type definition
			entityManager.remove( EntityTypeDefinition.class, note.getTypeDefinition().getId() );
		}
	}

    /**
     * check if entity for a given note exist
     */
    private boolean isParentExist( EntityNote note )
    {
        // The type definition's label selects the vertices, and its fieldIdName names the property
        // compared with parentId.
        String label = note.getTypeDefinition().getLabelName();
        List<Property> properties = new ArrayList<Property>();
        properties.add( Property.eq( note.getTypeDefinition().getFieldIdName(), note.getParentId() ) );


        // Builds a match on vertices with that label and property value, returning only their
        // count.
        GraphStatement graphStatement = graphStatementBuilder.match( new VertexCriteria[]{ Criteria.match(label, new String[]{ label } )
                .vertexProperties( properties.toArray(new Property[properties.size()]) ) } ).returnValue( new Result[]{ Results.count().as("count") } );

        Graph graph = graphProvider.getGraph();
        GraphResult graphResult = graph.query( graphStatement );

        // Any count above zero means the parent still exists.
        return graphResult.getOne( "count", Long.class ) > 0;

    }
}
