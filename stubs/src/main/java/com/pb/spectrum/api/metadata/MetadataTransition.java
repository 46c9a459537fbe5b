// Stand-in for the platform's MetadataTransition annotation: one graph path, written
// "fromLabel-[relationshipType]->toLabel" (or "fromLabel<-[relationshipType]-toLabel" for an
// incoming edge), with whether it serves impact analysis, lineage or both, the end of a traversal it
// applies to, whether it includes or excludes, and the labels it is limited to (none: all).
package com.pb.spectrum.api.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface MetadataTransition {

    /** The end of a traversal a transition applies to. */
    enum Position {
        Head, Tail
    }

    String transition();

    TransitionType type() default TransitionType.Both;

    Position position() default Position.Tail;

    Inclusion inclusion() default Inclusion.Include;

    String[] labels() default {};
}
