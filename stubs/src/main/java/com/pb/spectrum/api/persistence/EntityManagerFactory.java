// Stand-in for the platform's persistence EntityManagerFactory: owns the embedded Neo4j graph
// store under the data folder and hands out entity managers on it.
package com.pb.spectrum.api.persistence;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.nio.file.Path;
import java.util.Map;

import org.neo4j.configuration.GraphDatabaseSettings;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.neo4j.graphdb.GraphDatabaseService;

public class EntityManagerFactory {

    private final DatabaseManagementService service;
    private final GraphDatabaseService database;
    // Values held as abstract types (a field type definition, a list) keep their class in the JSON.
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("com.pb.")
                    .allowIfSubType("com.g1.").allowIfSubType("java.util.").build(),
                    ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE);

    public EntityManagerFactory(String dataDir) {
        service = new DatabaseManagementServiceBuilder(Path.of(dataDir).toAbsolutePath())
                .setConfig(GraphDatabaseSettings.pagecache_memory, 64L * 1024 * 1024)
                .build();
        database = service.database(GraphDatabaseSettings.DEFAULT_DATABASE_NAME);
    }

    /** Jackson mix-ins for the values that are stored as JSON, by target class. */
    public void setMixIns(Map<Class<?>, Class<?>> mixIns) {
        objectMapper.setMixIns(mixIns);
    }

    public GraphDatabaseService getDatabase() {
        return database;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public EntityManager createEntityManager() {
        return new EntityManager(this);
    }

    /** An entity manager for a tenant; this server has one store, which every tenant shares. */
    public EntityManager createEntityManager(String tenantId) {
        return createEntityManager();
    }

    public void close() {
        service.shutdown();
    }
}
