package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A web view could not be built or registered as asked.
 */
public class WebViewConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception is checked, so callers must catch it or declare it.
     */
    public WebViewConfigurationException(String message) {
        super(message);
    }

    public WebViewConfigurationException(Throwable cause) {
        super(cause);
    }

    public WebViewConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
