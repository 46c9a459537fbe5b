// Stand-in for the platform's Audit annotation: marks a method whose calls the platform audits.
// The platform's auditing proxies are not rebuilt; the annotation stays on the methods as written.
package com.pb.spectrum.api.audit.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Audit {

    String module();

    AuditLogger.Level level();

    String event();

    boolean exceptionConvertsToError() default false;

    String objectId();

    String objectType();

    String[] tags() default {};
}
