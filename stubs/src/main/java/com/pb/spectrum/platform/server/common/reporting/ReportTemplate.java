// Stand-in for the platform's ReportTemplate: a compiled report template as the report engine reads
// it - the report's name, the tables it reads (the names of its data sets, the main one first), the
// parameters a caller supplies by name, and where the template comes from.
package com.pb.spectrum.platform.server.common.reporting;

import java.util.Collection;
import java.util.Map;

public class ReportTemplate {

    private final String name;
    private final Collection<String> tablenames;
    private final Map<String, ReportTemplateParameter> parameters;
    private final ReportType type;

    public ReportTemplate(String name, Collection<String> tablenames, Map<String, ReportTemplateParameter> parameters,
            ReportType type) {
        this.name = name;
        this.tablenames = tablenames;
        this.parameters = parameters;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Collection<String> getTablenames() {
        return tablenames;
    }

    /** In the order the template declares them. */
    public Map<String, ReportTemplateParameter> getParameters() {
        return parameters;
    }

    public ReportType getType() {
        return type;
    }
}
