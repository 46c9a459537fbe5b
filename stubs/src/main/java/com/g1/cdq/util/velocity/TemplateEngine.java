// Stand-in for the platform's TemplateEngine: merges Velocity templates ("${name}") with a map of
// values, on Apache Velocity.
package com.g1.cdq.util.velocity;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class TemplateEngine {

    private final VelocityEngine engine = new VelocityEngine();

    public TemplateEngine() {
        engine.init();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public String mergeTemplate(String template, Map parameters) throws TemplateException {
        StringWriter out = new StringWriter();
        try {
            engine.evaluate(new VelocityContext(parameters == null ? new HashMap<>() : new HashMap<>(parameters)), out,
                    "template", template);
        } catch (RuntimeException e) {
            throw new TemplateException(e.getMessage(), e);
        }
        return out.toString();
    }
}
