// Stand-in for the platform's persistence annotation Id: the field that identifies an entity.
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {

    /** Whether the store makes an id for an entity persisted without one. */
    boolean autoGenerate() default false;
}
