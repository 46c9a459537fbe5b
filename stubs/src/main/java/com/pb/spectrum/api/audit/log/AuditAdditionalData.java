// Stand-in for the platform's AuditAdditionalData annotation: one named value, given as an
// expression over the method's arguments, added to the audit record of an audited method. The
// platform's auditing proxies are not rebuilt; the annotation stays on the methods as written.
package com.pb.spectrum.api.audit.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface AuditAdditionalData {

    String name();

    String value();
}
