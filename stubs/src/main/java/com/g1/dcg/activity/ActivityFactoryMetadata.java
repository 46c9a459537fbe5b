// Stand-in for the platform's ActivityFactoryMetadata annotation: marks a process-flow activity
// factory class with the activity type it makes and what the activity allows - dynamic inputs and
// outputs, splitting, joining, and whether it needs configuring before it runs.
package com.g1.dcg.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityFactoryMetadata {

    String type();

    boolean dynamicInput() default false;

    boolean dynamicOutput() default false;

    boolean split() default false;

    boolean join() default false;

    boolean requireConfig() default false;
}
