// Part of the stand-in for the platform's persistent managers: loads the @PersistentAttribute
// fields of each @PersistentManager bean from the graph store before the bean starts, and saves
// them when the context closes. A manager is one vertex labelled platform_PersistentManager, named
// by persistName (or else the bean's name), with each attribute as JSON.
package com.g1.dcg.manager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.EntityManagerFactory;
import com.pb.spectrum.api.persistence.PersistenceException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.neo4j.graphdb.GraphDatabaseService;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;

public class PersistentManagerProcessor implements DestructionAwareBeanPostProcessor {

    private final GraphDatabaseService database;
    private final ObjectMapper json;

    public PersistentManagerProcessor(EntityManagerFactory factory) {
        this.database = factory.getDatabase();
        this.json = factory.getObjectMapper();
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        PersistentManager manager = bean.getClass().getAnnotation(PersistentManager.class);
        if (manager == null) {
            return bean;
        }
        String name = name(manager, beanName);
        Map<String, Object> stored = database.executeTransactionally(
                "MATCH (n:platform_PersistentManager {name: $name}) RETURN properties(n) AS p",
                Map.of("name", name),
                result -> result.hasNext() ? (Map<String, Object>) result.next().get("p") : Map.of());
        try {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(PersistentAttribute.class) && stored.containsKey(field.getName())) {
                    field.setAccessible(true);
                    field.set(bean, json.readValue((String) stored.get(field.getName()),
                            json.constructType(field.getGenericType())));
                }
            }
        } catch (Exception e) {
            throw new PersistenceException("Cannot load " + name, e);
        }
        return bean;
    }

    @Override
    public boolean requiresDestruction(Object bean) {
        return bean.getClass().isAnnotationPresent(PersistentManager.class);
    }

    @Override
    public void postProcessBeforeDestruction(Object bean, String beanName) {
        String name = name(bean.getClass().getAnnotation(PersistentManager.class), beanName);
        Map<String, Object> properties = new HashMap<>();
        try {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(PersistentAttribute.class)) {
                    field.setAccessible(true);
                    properties.put(field.getName(), json.writerFor(json.constructType(field.getGenericType()))
                            .writeValueAsString(field.get(bean)));
                }
            }
        } catch (Exception e) {
            throw new PersistenceException("Cannot save " + name, e);
        }
        properties.put("name", name);
        database.executeTransactionally("MERGE (n:platform_PersistentManager {name: $name}) SET n = $properties",
                Map.of("name", name, "properties", properties));
    }

    private static String name(PersistentManager manager, String beanName) {
        return manager.persistName().isEmpty() ? beanName : manager.persistName();
    }
}
