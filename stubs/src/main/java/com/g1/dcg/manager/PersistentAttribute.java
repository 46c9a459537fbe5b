// Stand-in for the platform's com.g1.dcg.manager.PersistentAttribute: marks a manager field that
// is kept in the store.
package com.g1.dcg.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PersistentAttribute {
}
