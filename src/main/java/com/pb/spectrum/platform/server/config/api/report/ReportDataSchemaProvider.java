package com.pb.spectrum.platform.server.config.api.report;

/**
 * Read access to the data schemas that reports are filled from; the callers so far use none of it.
 */
public interface ReportDataSchemaProvider {
}
