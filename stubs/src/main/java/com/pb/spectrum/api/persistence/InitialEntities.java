// Part of the stand-in for the platform's persistence module: the records a new store starts with,
// as the platform's installer would lay them down. Each is stored unless one with its id is there.
package com.pb.spectrum.api.persistence;

import java.util.List;

public class InitialEntities {

    private EntityManager entityManager;
    private List<Object> entities = List.of();

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setEntities(List<Object> entities) {
        this.entities = entities;
    }

    public void persistMissing() {
        for (Object entity : entities) {
            if (entityManager.find(entity.getClass(), entityManager.idOf(entity)) == null) {
                entityManager.persist(entity);
            }
        }
    }
}
