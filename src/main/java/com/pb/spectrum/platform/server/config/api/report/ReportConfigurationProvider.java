package com.pb.spectrum.platform.server.config.api.report;

/**
 * Read access to the report configuration; the callers so far use none of it.
 */
public interface ReportConfigurationProvider {
}
