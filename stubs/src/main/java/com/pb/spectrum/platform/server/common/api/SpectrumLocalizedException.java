// Stand-in for the platform's SpectrumLocalizedException: a checked error with a message, the
// resource key of its localized text and the parameters of that text; the message shows all three.
package com.pb.spectrum.platform.server.common.api;

public class SpectrumLocalizedException extends SpectrumException {

    private static final long serialVersionUID = 1L;

    public SpectrumLocalizedException(String message, String messageKey, LocalizedErrorInfo info) {
        super(message + " [" + messageKey + " " + info + "]");
    }
}
