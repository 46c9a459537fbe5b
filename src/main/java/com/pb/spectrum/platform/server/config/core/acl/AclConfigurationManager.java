package com.pb.spectrum.platform.server.config.core.acl;

import com.pb.spectrum.api.security.Ace;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;

import java.util.Collection;
import java.util.Map;

/**
 * Extends the provider contract with management of roles, groups, defaults and overrides. The
 * three constants name the built-in ACL types registered at startup.
 */
public interface AclConfigurationManager extends AclConfigurationProvider {
    /**
     * Type name for the security configuration entry; each type's valid permissions are held as a
     * bitmask.
     */
    String SECURITY_CONFIG_ACL_TYPE = "Platform.System Security Configuration";
    String ACL_OVERRIDES_ACL_TYPE = "Platform.System Secured Entity Overrides";
    String ROLE_ACL_TYPE = "Platform.Role";

    /**
     * Get available ACL control types and which permissions are valid for them.
     * 
     * @return all configured types,  not null
     */
    Map<String,Integer> getTypes();

    /**
     * Get pre-defined ACL permissions by security role or group id.
     * 
     * @param name security role or group id
     * @param principal true if name applies to a person, false to group
     * @return existing role or group defaults, not null
     */
    Map<String,Integer> getSidDefaults(String name, boolean principal);

    /**
     * Create a new Sid (role or group) and optionally, copy ACL defaults to
     * the new sid.
     * 
     * @param name of the Sid (role or group)
     * @param principal true if name is of a person sid, false if group
     * @param defaults map of entity type and permission bitmask, may be empty
     */
    void createSid(String name, boolean principal, boolean readOnly, Map<String,Integer> defaults);
    
    /**
     * Retrieves a sid
     * @param name of the Sid(role or group) 
     * @param principal true if name applies to a person, false to group
     * @return a {@link SidDescriptor} object describing the sid details
     */
    SidDescriptor getSid(String name, boolean principal);
    
    /***
     * Retrieves all sids (persons, or roles and groups)
     * 
     * @param principal true for person sids, false for roles or groups
     * @return descriptors of the sids
     */
    Collection<SidDescriptor> listSids(boolean principal);

    /**
     * Delete Sid (role or group) and removes ACL defaults applied to the Sid.
     * 
     * @param name of the Sid (role or group)
     * @param principal true to delete defaults for a Sid with a name that applies to a person, false for group
     */
    void deleteSid(String name, boolean principal);

    /**
     * Indicate if the current user has permission for an entity type based on default and override values.
     * This method does NOT incorporate implied permissions in the evaluation.
     * @param type entity type name, not null or ""
     * @param permission bitmask to determine permissions, defined by the entity type
     * @return true if the user has the specified permission for this entity type
     */
    boolean hasDefaultOrOverridePermission(String type, int permission);

    /**
     * Filter a list of entities for which the caller has the given permission.
     *
     * @param items entity collection of entities to be filter. Changed by this method, may not be null.
     * @param type entity type name, not null or ""
     * @param permission permission the cantent must have for entry to remain in list
     * @param idRetriever strategy to obtain id from list, not null
     */
    void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission, IdRetrievalStrategy idRetriever);

    /**
     * Retrieve the Entity ACE overrides for a specific role or group. Return a copy of any override
     * information found.
     * 
     * @param sid security role or group id
     * @param principal true if name applies to a person, false to group
     * @return existing overrides, not null
     */
    Collection<Ace> getOverrides(String sid, boolean principal);
    
    /**
     * Retrieve the Entity ACE overrides for a specific role or group. Return a copy of any override
     * information found.
     * 
     * @param sid security role or group id
     * @param principal true if name applies to a person, false to group
     * @param type entity type to filter on
     * @return existing overrides, not null
     */
    Collection<Ace> getOverrides(String sid, boolean principal, String type);

    /**
     * Persist ACE overrides for a specific security role or group.
     * Delete any existing override information for that sid id.
     * 
     * @param sidName security role or group id
     * @param principal true if name applies to a person, false to group
     * @param overrides for the sid name, not null
     */
    void setOverrides(String sidName, boolean principal, Collection<Ace> overrides);

    /**
     * Delete Entity ACE overrides for a specific security role or group.
     * 
     * @param sidName security role or group id
     * @param principal true if name applies to a person, false to group
     */
    void deleteOverrides(String sidName, boolean principal);

    /***
     * Returns list of collection of secured entities for the type.
     * @param forType
     * @return collection of secured entities
     */
    Collection<ControlledEntity> getEntities(String forType);
}
