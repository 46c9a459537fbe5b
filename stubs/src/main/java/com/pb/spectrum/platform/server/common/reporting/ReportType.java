// Stand-in for the platform's ReportType: where a report template comes from - imported as a
// template file, or deployed with a module.
package com.pb.spectrum.platform.server.common.reporting;

public enum ReportType {
    Imported, Deployed
}
