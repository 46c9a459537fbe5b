// Stand-in for the platform's TypeMetadataService: the secured entity types with the permission
// masks valid for them, as platform_AclType vertices.
package com.pb.spectrum.platform.server.common.security.config.type;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stores type names with permission masks and read-only flags as entities through the manager
 * setEntityManager supplies, which must come first; lookups return masks by name, sorted, and a
 * filter's % matches anything.
 */
public class TypeMetadataService {

    /** A stored type. */
    @NodeEntity(name = "AclType")
    static class TypeMetadata {
        @Id
        private String name;
        private int permissions;
        private boolean readOnly;
    }

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
        entityManager.registerEntity(TypeMetadata.class);
    }

    public void registerType(String type, int availableBitmaskPermissions, boolean readOnly) {
        TypeMetadata metadata = new TypeMetadata();
        metadata.name = type;
        metadata.permissions = availableBitmaskPermissions;
        metadata.readOnly = readOnly;
        entityManager.persist(metadata);
    }

    public void unregisterType(String type) {
        entityManager.remove(TypeMetadata.class, type);
    }

    public Map<String, Integer> getTypePermissions() {
        Map<String, Integer> types = new LinkedHashMap<>();
        for (TypeMetadata metadata : entityManager.<TypeMetadata>createQuery(entityManager.createStatementBuilder()
                .select(TypeMetadata.class).orderBy("name")).execute()) {
            types.put(metadata.name, metadata.permissions);
        }
        return types;
    }

    /** @param filter a type name in which '%' stands for any characters */
    public Map<String, Integer> getTypePermissions(String filter) {
        Pattern pattern = Pattern.compile(("\\Q" + filter + "\\E").replace("%", "\\E.*\\Q"));
        Map<String, Integer> types = getTypePermissions();
        types.keySet().removeIf(type -> !pattern.matcher(type).matches());
        return types;
    }
}
