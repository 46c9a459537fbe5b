// Stand-in for the platform's api.protocolhandler.StreamProtocolHandler: marks a URLStreamHandler
// with the URL protocol it serves.
package com.pb.spectrum.api.protocolhandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StreamProtocolHandler {

    String protocol();
}
