// Stand-in for the platform's EntityMetadataPersister annotation: names the entity class (and entity
// name, "*" for all) a metadata persister serves, and the graph transitions registered with it.
package com.pb.spectrum.api.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityMetadataPersister {

    Class<?> entityClass();

    String entityName() default "*";

    MetadataTransition[] transitions() default {};
}
