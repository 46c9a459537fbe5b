// Stand-in for the platform's SchemaManager: the field types that record schemas may use, by type
// name. Registering a name again replaces its class.
package com.pb.spectrum.platform.server.common.persistence.core.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaManager {

    private final Map<String, Class<?>> fieldTypes = new ConcurrentHashMap<>();

    public void registerFieldType(String typeName, Class<?> typeClass) {
        if (typeName == null || typeName.isEmpty() || typeClass == null) {
            throw new IllegalArgumentException("A field type needs a name and a class");
        }
        fieldTypes.put(typeName, typeClass);
    }

    /** Does nothing for a name not registered. */
    public void unregisterFieldType(String typeName) {
        if (typeName != null) {
            fieldTypes.remove(typeName);
        }
    }
}
