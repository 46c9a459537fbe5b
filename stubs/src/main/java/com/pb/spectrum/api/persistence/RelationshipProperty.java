// Stand-in for the platform's persistence RelationshipProperty: a property of an edge that
// RelationshipManager makes.
package com.pb.spectrum.api.persistence;

public final class RelationshipProperty {

    final String name;
    final Object value;

    private RelationshipProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static RelationshipProperty eq(String name, Object value) {
        return new RelationshipProperty(name, value);
    }
}
