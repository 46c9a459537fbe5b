// Stand-in for the platform's SpectrumLocalizedRuntimeException: an unchecked error with a message,
// the resource key of its localized text and the parameters of that text; the message shows all
// three.
package com.pb.spectrum.platform.server.common.api;

public class SpectrumLocalizedRuntimeException extends SpectrumRuntimeException {

    private static final long serialVersionUID = 1L;

    public SpectrumLocalizedRuntimeException(String message, String messageKey, LocalizedErrorInfo info) {
        super(message + " [" + messageKey + " " + info + "]");
    }
}
