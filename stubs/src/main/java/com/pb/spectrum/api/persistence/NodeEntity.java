// Stand-in for the platform's persistence annotation NodeEntity: an entity stored as a vertex
// labelled "platform_" + name.
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NodeEntity {

    String name();

    boolean readOnly() default false;
}
