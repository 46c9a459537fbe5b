/*
 * Exception type extending SpectrumRuntimeException; its three constructors hand a message, a
 * cause, or both unchanged to the matching superclass constructor.
 */
package com.pb.spectrum.platform.server.config.core.remote.impl.type;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

public class RemoteClassNotFoundException extends SpectrumRuntimeException {

    public RemoteClassNotFoundException(String message) {
        super(message);
    }
    
    public RemoteClassNotFoundException(Throwable cause) {
        super(cause);
    }

    public RemoteClassNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
