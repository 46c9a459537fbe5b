// Stand-in for the platform's SpectrumMutableAclService: a Spring Security MutableAclService on the
// entity store that also moves, renames and copies entries, deletes entries by a Select, keeps the
// per-sid overrides and lists the entities of a type. Entries carry their parent and owner; the
// permissions themselves come from sid defaults and overrides.
package com.pb.spectrum.platform.server.common.security.config.acl;

import static com.pb.spectrum.api.persistence.query.StatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.security.acls.domain.AclAuthorizationStrategyImpl;
import org.springframework.security.acls.domain.AclImpl;
import org.springframework.security.acls.domain.ConsoleAuditLogger;
import org.springframework.security.acls.domain.DefaultPermissionGrantingStrategy;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AlreadyExistsException;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.MutableAclService;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class SpectrumMutableAclService implements MutableAclService {

    private final AclAuthorizationStrategyImpl authorizationStrategy =
            new AclAuthorizationStrategyImpl(new SimpleGrantedAuthority("admin"));
    private final DefaultPermissionGrantingStrategy grantingStrategy =
            new DefaultPermissionGrantingStrategy(new ConsoleAuditLogger());
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
        entityManager.registerEntity(AclEntry.class);
        entityManager.registerEntity(AceOverride.class);
    }

    /** Creates the entry of an entity; an existing one raises AlreadyExistsException. */
    public void createAcl(ObjectIdentity identity, ObjectIdentity parent, boolean canHaveChildren, String owner) {
        if (entry(identity) != null) {
            throw new AlreadyExistsException("Entry already exists: " + identity);
        }
        AclEntry entry = new AclEntry();
        entry.type = identity.getType();
        entry.identifier = identity.getIdentifier().toString();
        entry.parentIdentifier = parent == null ? null : parent.getIdentifier().toString();
        entry.canHaveChildren = canHaveChildren;
        entry.owner = owner;
        entityManager.persist(entry);
    }

    @Override
    public MutableAcl createAcl(ObjectIdentity identity) {
        createAcl(identity, null, false, null);
        return (MutableAcl) readAclById(identity);
    }

    /** @return the entity's ACL, or null where it has no entry */
    @Override
    public Acl readAclById(ObjectIdentity identity) {
        AclEntry entry = entry(identity);
        // A missing entry gives null in this stub, where Spring's AclService contract for
        // readAclById throws NotFoundException.
        return entry == null ? null : toAcl(entry);
    }

    @Override
    public Acl readAclById(ObjectIdentity identity, List<Sid> sids) {
        // The sids are ignored and the whole ACL is returned, and a missing entry still gives null
        // rather than Spring's NotFoundException.
        return readAclById(identity);
    }

    @Override
    public Map<ObjectIdentity, Acl> readAclsById(List<ObjectIdentity> identities) {
        Map<ObjectIdentity, Acl> acls = new LinkedHashMap<>();
        for (ObjectIdentity identity : identities) {
            Acl acl = readAclById(identity);
            // Identities without an entry are left out of the map, where Spring's AclService
            // contract for readAclsById throws NotFoundException if any requested ACL is not
            // found.
            if (acl != null) {
                acls.put(identity, acl);
            }
        }
        return acls;
    }

    @Override
    public Map<ObjectIdentity, Acl> readAclsById(List<ObjectIdentity> identities, List<Sid> sids) {
        // The sids are ignored, so this gives the same map as the one-argument form.
        return readAclsById(identities);
    }

    @Override
    public List<ObjectIdentity> findChildren(ObjectIdentity parent) {
        // An entity without children gives an empty list here, where Spring's AclService contract
        // for findChildren returns null when none are found.
        return children(parent.getType(), parent.getIdentifier().toString()).stream()
                .map(child -> new ObjectIdentityImpl(child.type, child.identifier)).collect(Collectors.toList());
    }

    /** Stores the parent, owner and inheritance of the ACL. */
    @Override
    public MutableAcl updateAcl(MutableAcl acl) {
        // Access control entries inserted into the MutableAcl are not stored, unlike Spring's
        // updateAcl contract of saving the changed ACL, so they are gone on the next read.
        AclEntry entry = entry(acl.getObjectIdentity());
        entry.parentIdentifier = acl.getParentAcl() == null ? null
                : acl.getParentAcl().getObjectIdentity().getIdentifier().toString();
        entry.owner = acl.getOwner() instanceof PrincipalSid ? ((PrincipalSid) acl.getOwner()).getPrincipal() : null;
        entry.canHaveChildren = acl.isEntriesInheriting();
        entityManager.persist(entry);
        return acl;
    }

    /** Deletes the entry and the overrides on it, and with deleteChildren those of its children. */
    @Override
    public void deleteAcl(ObjectIdentity identity, boolean deleteChildren) {
        AclEntry entry = entry(identity);
        if (entry != null) {
            // With deleteChildren false, the entry is deleted even when children exist and nothing
            // is thrown, where Spring's MutableAclService declares ChildrenExistException for that
            // case.
            delete(entry, deleteChildren);
        }
    }

    /** Deletes the entries that the select over AclEntry finds, with their children. */
    public void deleteAcls(Select select) {
        for (AclEntry entry : entityManager.<AclEntry>createQuery(select).execute()) {
            delete(entry, true);
        }
    }

    public void updateParent(ObjectIdentity identity, ObjectIdentity parent) {
        AclEntry entry = entry(identity);
        entry.parentIdentifier = parent == null ? null : parent.getIdentifier().toString();
        entityManager.persist(entry);
    }

    /** Gives the entry a new id; its children and overrides follow it. */
    public void renameAce(ObjectIdentity identity, String newId) {
        AclEntry entry = entry(identity);
        String oldId = entry.identifier;
        for (AclEntry child : children(entry.type, oldId)) {
            child.parentIdentifier = newId;
            entityManager.persist(child);
        }
        for (AceOverride override : overridesOn(entry.type, oldId)) {
            entityManager.remove(AceOverride.class, override.getKey());
            entityManager.persist(override.copyFor(override.getSid(), newId));
        }
        entry.identifier = newId;
        entityManager.persist(entry);
    }

    /** Makes a new entry like the given one, under a new id and parent, with copies of its overrides. */
    public void copyAce(ObjectIdentity identity, String newId, ObjectIdentity parent) {
        AclEntry entry = entry(identity);
        createAcl(new ObjectIdentityImpl(entry.type, newId), parent, entry.canHaveChildren, entry.owner);
        for (AceOverride override : overridesOn(entry.type, entry.identifier)) {
            entityManager.persist(override.copyFor(override.getSid(), newId));
        }
    }

    /** @return the id of the entity's parent, or null */
    public String getParentId(String type, String id) {
        AclEntry entry = entry(new ObjectIdentityImpl(type, id));
        return entry == null ? null : entry.parentIdentifier;
    }

    /** @return the ids of the type's entities, each with whether it may have children */
    public Map<String, Boolean> getEntities(String type) {
        Map<String, Boolean> entities = new LinkedHashMap<>();
        for (AclEntry entry : entityManager.<AclEntry>createQuery(entityManager.createStatementBuilder()
                .select(AclEntry.class).where(eq("type", type)).orderBy("identifier")).execute()) {
            entities.put(entry.identifier, entry.canHaveChildren);
        }
        return entities;
    }

    public Collection<AceOverride> getOverrides(SidIdentity sid) {
        return entityManager.<AceOverride>createQuery(entityManager.createStatementBuilder().select(AceOverride.class)
                .where(and(eq("sidName", sid.getSidName()), eq("principal", sid.isPrincipal())))).execute().asList();
    }

    /** Replaces all the overrides of the sid. */
    public void setOverrides(SidIdentity sid, Collection<AceOverride> overrides) {
        entityManager.remove(entityManager.createStatementBuilder().delete(AceOverride.class)
                .where(and(eq("sidName", sid.getSidName()), eq("principal", sid.isPrincipal()))));
        for (AceOverride override : overrides) {
            entityManager.persist(override.copyFor(sid, override.getId()));
        }
    }

    public void sidDeleted(SidIdentity sid) {
        setOverrides(sid, new ArrayList<>());
    }

    private void delete(AclEntry entry, boolean deleteChildren) {
        if (deleteChildren) {
            for (AclEntry child : children(entry.type, entry.identifier)) {
                delete(child, true);
            }
        }
        entityManager.remove(entityManager.createStatementBuilder().delete(AceOverride.class)
                .where(and(eq("typeName", entry.type), eq("id", entry.identifier))));
        entityManager.remove(AclEntry.class, entry.key);
    }

    private AclEntry entry(ObjectIdentity identity) {
        return entityManager.<AclEntry>createQuery(entityManager.createStatementBuilder().select(AclEntry.class)
                .where(and(eq("type", identity.getType()), eq("identifier", identity.getIdentifier().toString()))))
                .execute().getOne();
    }

    private List<AclEntry> children(String type, String id) {
        return entityManager.<AclEntry>createQuery(entityManager.createStatementBuilder().select(AclEntry.class)
                .where(and(eq("type", type), eq("parentIdentifier", id)))).execute().asList();
    }

    private List<AceOverride> overridesOn(String type, String id) {
        return entityManager.<AceOverride>createQuery(entityManager.createStatementBuilder().select(AceOverride.class)
                .where(and(eq("typeName", type), eq("id", id)))).execute().asList();
    }

    private Acl toAcl(AclEntry entry) {
        ObjectIdentity identity = new ObjectIdentityImpl(entry.type, entry.identifier);
        Acl parent = entry.parentIdentifier == null ? null
                : readAclById(new ObjectIdentityImpl(entry.type, entry.parentIdentifier));
        Serializable id = entry.key;
        return new AclImpl(identity, id, authorizationStrategy, grantingStrategy, parent, null,
                entry.canHaveChildren, new PrincipalSid(entry.owner == null ? "system" : entry.owner));
    }
}
