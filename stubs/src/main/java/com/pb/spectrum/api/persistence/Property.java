// Stand-in for the platform's persistence annotation Property: the stored name of a field and the
// converter of its value.
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {

    String name() default "";

    /** Whether the value is kept encrypted in the store. */
    boolean encrypted() default false;

    /** Converts the field's value to and from the stored value; FieldConverter itself means none. */
    @SuppressWarnings("rawtypes")
    Class<? extends FieldConverter> converter() default FieldConverter.class;
}
