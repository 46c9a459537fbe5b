// Stand-in for the platform's ReportTemplateDefinition: a report template as handed to the report
// configuration to be added. The callers here only pass it on, so it carries nothing yet.
package com.pb.spectrum.platform.server.common.reporting;

import java.io.Serializable;

public class ReportTemplateDefinition implements Serializable {

    private static final long serialVersionUID = 1L;
}
