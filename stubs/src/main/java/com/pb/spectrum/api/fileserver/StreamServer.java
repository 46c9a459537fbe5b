// Stand-in for the platform's StreamServer annotation: marks a file server class of a component
// archive with its connection name and display label, and whether it is internal (the server then
// creates a connection to it itself).
package com.pb.spectrum.api.fileserver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StreamServer {

    String name();

    String label();

    boolean isInternal() default false;
}
