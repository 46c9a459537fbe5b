// Stand-in for the platform's TemplateException: a template could not be merged.
package com.g1.cdq.util.velocity;

public class TemplateException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateException(String message, Throwable cause) {
        super(message, cause);
    }
}
