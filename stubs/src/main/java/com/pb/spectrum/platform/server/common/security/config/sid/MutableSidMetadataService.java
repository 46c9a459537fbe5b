// Stand-in for the platform's MutableSidMetadataService: creates, reads and deletes security ids
// and their default permissions in the entity store.
package com.pb.spectrum.platform.server.common.security.config.sid;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.SidMetadata;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.acls.model.AlreadyExistsException;

public class MutableSidMetadataService {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
        entityManager.registerEntity(SidMetadata.class);
    }

    public SidMetadata getSidMetadata(SidIdentityMetadata id) {
        return entityManager.find(SidMetadata.class, id);
    }

    /** The store is read each time, so both lookups read it. */
    public SidMetadata getSidMetadata(SidIdentityMetadata id, boolean cached) {
        return getSidMetadata(id);
    }

    public Collection<SidMetadata> listAllSids(boolean principal) {
        return entityManager.<SidMetadata>createQuery(entityManager.createStatementBuilder().select(SidMetadata.class)
                .where(StatementBuilder.eq("id.principal", principal)).orderBy("id.sidName")).execute().asList();
    }

    public void createSid(SidIdentityMetadata id, boolean readOnly, Map<String, Integer> defaults) {
        if (getSidMetadata(id) != null) {
            throw new AlreadyExistsException("Sid already exists: " + id.getSidName());
        }
        entityManager.persist(new SidMetadata(id, readOnly, defaults));
    }

    /** Replaces the defaults of the sid, which is made where it does not exist. */
    public void setSidDefaults(SidIdentityMetadata id, Map<String, Integer> defaults) {
        SidMetadata stored = getSidMetadata(id);
        entityManager.persist(new SidMetadata(id, stored != null && stored.isReadOnly(), defaults));
    }

    public void setSidDefaults(SidIdentityMetadata id, String type, int permissionBitmask) {
        SidMetadata stored = getSidMetadata(id);
        SidMetadata changed = stored != null ? stored : new SidMetadata(id, false, Map.of());
        changed.getDefaults().put(type, permissionBitmask);
        entityManager.persist(changed);
    }

    public void deleteSid(SidIdentityMetadata id) {
        entityManager.remove(SidMetadata.class, id);
    }

    /** Drops the type from the defaults of every sid. */
    public void removeType(String type) {
        for (boolean principal : new boolean[] {true, false}) {
            for (SidMetadata sid : listAllSids(principal)) {
                if (sid.getDefaults().remove(type) != null) {
                    entityManager.persist(sid);
                }
            }
        }
    }
}
