// Stand-in for the platform's persistence annotation Relationship: a field that holds an entity,
// or a collection of entities, stored as edges from the owner's vertex to the entities' own
// vertices (or to the owner, for INCOMING). EMBEDDED entities live and die with the owner.
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Relationship {

    /** The edge type; the field's name when empty. */
    String type() default "";

    Direction direction() default Direction.OUTGOING;

    Lifecycle lifecycle() default Lifecycle.ASSOCIATED;

    /** Which way the edges point, seen from the owner. */
    enum Direction {
        OUTGOING, INCOMING
    }

    enum Lifecycle {
        /** The related entities are stored with the owner but stay when it, or its edge to them, goes. */
        ASSOCIATED,
        /** The related entities go when the owner is removed or no longer holds them. */
        EMBEDDED
    }
}
