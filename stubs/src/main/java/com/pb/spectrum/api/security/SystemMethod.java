// Stand-in for the platform's SystemMethod annotation: marks a method the platform runs as the
// system user. The platform's security proxies are not rebuilt; the annotation stays as written.
package com.pb.spectrum.api.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SystemMethod {
}
