// Stand-in for the platform's ReportTemplateParameter: a parameter a report takes - its name, the
// class of its value and its description.
package com.pb.spectrum.platform.server.common.reporting;

import java.io.Serializable;

public class ReportTemplateParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String valueClassName;
    private final String description;

    public ReportTemplateParameter(String name, String valueClassName, String description) {
        this.name = name;
        this.valueClassName = valueClassName;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getValueClassName() {
        return valueClassName;
    }

    /** Null if the template gives none. */
    public String getDescription() {
        return description;
    }
}
