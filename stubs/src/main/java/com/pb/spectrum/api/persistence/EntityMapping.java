// Part of the stand-in for the platform's persistence module: how the fields of an entity class
// map to the properties of its vertex. Simple values are stored as they are (dates as epoch Long,
// enums by name), a field whose object holds only simple values is stored as dotted properties
// ("key.type"), and any other value as JSON. The concrete class is kept in "_class", so a read
// through an entity superclass gives the stored subclass. A @Relationship field is no property:
// its entities are stored as vertices of their own, joined to this one by edges.
package com.pb.spectrum.api.persistence;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.cdq.util.security.ColumnEncryptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.objenesis.ObjenesisStd;

class EntityMapping {

    static final String CLASS = "_class";

    private static final ObjenesisStd OBJENESIS = new ObjenesisStd();

    final Class<?> type;
    final String label;
    final List<String> labels = new ArrayList<>();
    final List<Relation> relations = new ArrayList<>();
    private final List<Field> fields = new ArrayList<>();
    private final Map<String, String> propertyNames = new HashMap<>();
    private final ObjectMapper json;
    private Field idField;

    EntityMapping(Class<?> type, ObjectMapper json) {
        this.type = type;
        this.json = json;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            NodeEntity entity = c.getAnnotation(NodeEntity.class);
            if (entity != null) {
                labels.add("platform_" + entity.name());
            }
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.isAnnotationPresent(Relationship.class)) {
                    relations.add(new Relation(field));
                    continue;
                }
                fields.add(field);
                Property property = field.getAnnotation(Property.class);
                propertyNames.put(field.getName(),
                        property != null && !property.name().isEmpty() ? property.name() : field.getName());
                if (idField == null && field.isAnnotationPresent(Id.class)) {
                    idField = field;
                }
            }
        }
        if (labels.isEmpty()) {
            labels.add("platform_" + type.getSimpleName());
        }
        label = labels.get(0);
    }

    /** The stored property of a field path; the first segment is a field name. */
    String property(String path) {
        int dot = path.indexOf('.');
        String first = dot < 0 ? path : path.substring(0, dot);
        return propertyNames.getOrDefault(first, first) + (dot < 0 ? "" : path.substring(dot));
    }

    boolean hasId() {
        return idField != null;
    }

    Object getId(Object entity) {
        return get(idField, entity);
    }

    /** Sets a new id where @Id(autoGenerate) and none is set. */
    void generateId(Object entity) {
        if (idField != null && idField.getAnnotation(Id.class).autoGenerate() && getId(entity) == null) {
            set(idField, entity, idField.getType() == String.class ? UUID.randomUUID().toString()
                    : Math.abs(UUID.randomUUID().getMostSignificantBits()));
        }
    }

    /** The stored properties that identify the entity with the given id. */
    Map<String, Object> idProperties(Object id) {
        Map<String, Object> properties = new LinkedHashMap<>();
        write(idField, id, properties);
        return properties;
    }

    Map<String, Object> toProperties(Object entity) {
        Map<String, Object> properties = new LinkedHashMap<>();
        for (Field field : fields) {
            write(field, get(field, entity), properties);
        }
        properties.put(CLASS, type.getName());
        return properties;
    }

    Object fromProperties(Map<String, Object> properties) {
        Object entity = instantiate(type);
        for (Field field : fields) {
            Object value = read(field, properties);
            if (value != null) {
                set(field, entity, value);
            }
        }
        return entity;
    }

    /** A @Relationship field: its edge type, which way its edges point and the entities it holds. */
    static final class Relation {

        final String type;
        final boolean outgoing;
        final boolean embedded;
        final Class<?> elementType;
        private final Field field;

        Relation(Field field) {
            Relationship relationship = field.getAnnotation(Relationship.class);
            this.field = field;
            this.type = relationship.type().isEmpty() ? field.getName() : relationship.type();
            this.outgoing = relationship.direction() == Relationship.Direction.OUTGOING;
            this.embedded = relationship.lifecycle() == Relationship.Lifecycle.EMBEDDED;
            Type generic = field.getGenericType();
            Type element = isCollection() && generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : field.getType();
            this.elementType = element instanceof Class ? (Class<?>) element : Object.class;
        }

        private boolean isCollection() {
            return Collection.class.isAssignableFrom(field.getType());
        }

        /** The entities the field holds, in order. */
        List<Object> values(Object entity) {
            Object value = get(field, entity);
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                ((Collection<?>) value).stream().filter(v -> v != null).forEach(values::add);
            } else if (value != null) {
                values.add(value);
            }
            return values;
        }

        @SuppressWarnings("unchecked")
        void set(Object entity, List<Object> values) {
            if (!isCollection()) {
                EntityMapping.set(field, entity, values.isEmpty() ? null : values.get(0));
                return;
            }
            Class<?> type = field.getType();
            Collection<Object> collection = !type.isInterface() && !Modifier.isAbstract(type.getModifiers())
                    ? (Collection<Object>) instantiate(type)
                    : Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            collection.addAll(values);
            EntityMapping.set(field, entity, collection);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void write(Field field, Object value, Map<String, Object> properties) {
        String name = propertyNames.get(field.getName());
        FieldConverter converter = converter(field);
        if (value == null) {
            return;
        }
        if (converter != null) {
            properties.put(name, converter.marshal(value));
        } else if (isEncrypted(field)) {
            properties.put(name, ColumnEncryptor.getInstance().encrypt((String) value));
        } else if (isEmbedded(field.getType())) {
            for (Field inner : instanceFields(field.getType())) {
                Object innerValue = toStored(get(inner, value));
                if (innerValue != null) {
                    properties.put(name + "." + inner.getName(), innerValue);
                }
            }
        } else if (isSimple(field.getType())) {
            properties.put(name, toStored(value));
        } else {
            try {
                properties.put(name, json.writerFor(json.constructType(field.getGenericType())).writeValueAsString(value));
            } catch (Exception e) {
                throw new PersistenceException("Cannot store field " + field.getName(), e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object read(Field field, Map<String, Object> properties) {
        String name = propertyNames.get(field.getName());
        FieldConverter converter = converter(field);
        Object stored = properties.get(name);
        if (converter != null) {
            return stored == null ? null : converter.unmarshal(stored);
        }
        if (isEncrypted(field)) {
            return stored == null ? null : ColumnEncryptor.getInstance().decrypt((String) stored);
        }
        if (isEmbedded(field.getType())) {
            Object value = null;
            for (Field inner : instanceFields(field.getType())) {
                Object innerStored = properties.get(name + "." + inner.getName());
                if (innerStored != null) {
                    value = value == null ? instantiate(field.getType()) : value;
                    set(inner, value, fromStored(inner.getType(), innerStored));
                }
            }
            return value;
        }
        if (stored == null) {
            return null;
        }
        if (isSimple(field.getType())) {
            return fromStored(field.getType(), stored);
        }
        try {
            return json.readValue((String) stored, json.constructType(field.getGenericType()));
        } catch (Exception e) {
            throw new PersistenceException("Cannot read field " + field.getName(), e);
        }
    }

    /** A field value in the form the store keeps. */
    static Object toStored(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromStored(Class<?> type, Object stored) {
        if (type == Date.class) {
            return new Date(((Number) stored).longValue());
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, (String) stored);
        }
        if (type == char.class || type == Character.class) {
            return ((String) stored).charAt(0);
        }
        if (stored instanceof Number) {
            Number number = (Number) stored;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == short.class || type == Short.class) {
                return number.shortValue();
            }
            if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        return stored;
    }

    static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || type == Date.class || type.isEnum();
    }

    /** A concrete class, not a collection, whose fields all hold simple values. */
    private static boolean isEmbedded(Class<?> type) {
        if (isSimple(type) || type.isArray() || type.isInterface() || Modifier.isAbstract(type.getModifiers())
                || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
                || type.getName().startsWith("java.")) {
            return false;
        }
        List<Field> inner = instanceFields(type);
        return !inner.isEmpty() && inner.stream().allMatch(f -> isSimple(f.getType()));
    }

    private static List<Field> instanceFields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    private static boolean isEncrypted(Field field) {
        Property property = field.getAnnotation(Property.class);
        return property != null && property.encrypted();
    }

    @SuppressWarnings("rawtypes")
    private static FieldConverter converter(Field field) {
        Property property = field.getAnnotation(Property.class);
        if (property == null || property.converter() == FieldConverter.class) {
            return null;
        }
        return (FieldConverter) instantiate(property.converter());
    }

    static Object instantiate(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            return OBJENESIS.newInstance(type);
        } catch (ReflectiveOperationException e) {
            throw new PersistenceException("Cannot create " + type.getName(), e);
        }
    }

    static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new PersistenceException(e.getMessage(), e);
        }
    }

    static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new PersistenceException(e.getMessage(), e);
        }
    }
}
