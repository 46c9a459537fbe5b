// Stand-in for the platform's AuditAdditionalDataItems annotation: the additional values of an
// audited method's audit record. Like Audit, it stays on the methods as written.
package com.pb.spectrum.api.audit.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AuditAdditionalDataItems {

    AuditAdditionalData[] value();
}
