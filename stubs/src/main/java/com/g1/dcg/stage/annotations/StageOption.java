// Stand-in for the platform's StageOption annotation: one option of a stage declared with
// DataflowStage - its name, type, label, description, default value and legal values; an empty
// string means "not given".
package com.g1.dcg.stage.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface StageOption {

    String name();

    String type() default "string";

    String label() default "";

    String description() default "";

    String defaultValue() default "";

    String[] legalValues() default {};
}
