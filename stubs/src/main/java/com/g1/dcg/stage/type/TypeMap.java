// Stand-in for the platform's TypeMap: the field types known by name - the class of a type name, and
// the type name of a class.
package com.g1.dcg.stage.type;

@SuppressWarnings("rawtypes")
public interface TypeMap {

    /** @return the class registered under the name, or null */
    Class getTypeClass(String typeName);

    /** @return the name the class, or a class it extends, is registered under, or null */
    String getTypeName(Class typeClass);
}
