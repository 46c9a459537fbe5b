/*
 * Stores and removes the link between an activity type record and its process flow activity in a
 * graph store. persist matches the platform_Activity vertex by id and the
 * platform_ProcessFlowActivity vertex by name. It then merges an activityType edge from the first
 * vertex to the second. remove deletes that edge for the given id.
 */
package com.pb.spectrum.platform.server.config.core.processflow.metadata;

import com.pb.spectrum.api.metadata.EntityMetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.core.processflow.ActivityTypeInfo;

/**
 * The annotation declares ActivityTypeInfo as the entity class this persister handles.
 */
@EntityMetadataPersister(entityClass = ActivityTypeInfo.class)
public class ActivityTypeMetadataPersister implements MetadataPersister<ActivityTypeInfo>
{
	/**
	 * Injected via the setter and used both to build statements and to get the graph that runs
	 * them. It must be set before persist or remove.
	 */
	private GraphProvider graphProvider;

	public void setGraphProvider(GraphProvider graphProvider)
	{
		this.graphProvider = graphProvider;
	}

	@Override
	public void persist(ActivityTypeInfo info)
	{
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
			.match(Criteria.match("n0", "platform_Activity")
				.vertexProperties(Property.eq("id", info.getId())))
			.match(Criteria.match("n1", "platform_ProcessFlowActivity")
				.vertexProperties(Property.eq("name", info.getName())))
			.with(Results.alias("n0"), Results.alias("n1"))
			.merge("n0", "activityType", "n1");
		graphProvider.getGraph().execute(graphStatement);
	}

	@Override
	public void remove(ActivityTypeInfo info)
	{
		// Here n1 names the activityType relationship, not a vertex as in persist. So only the
		// edge is deleted and both vertices remain, and only the info's id is used.
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
			.match(Criteria.match("n0", "platform_Activity")
				.vertexProperties(Property.eq("id", info.getId()))
				.relatesTo(Direction.OUTGOING, "n1", "activityType").vertex("n2", "platform_ProcessFlowActivity"))
			.with(Results.alias("n1"))
			.delete(false, Results.alias("n1"));
		graphProvider.getGraph().execute(graphStatement);
	}
}
