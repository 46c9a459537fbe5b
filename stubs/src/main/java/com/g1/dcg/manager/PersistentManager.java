// Stand-in for the platform's com.g1.dcg.manager.PersistentManager: names the store entry under
// which a manager's @PersistentAttribute fields are kept; without a name, the bean's name.
package com.g1.dcg.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PersistentManager {

    String persistName() default "";
}
