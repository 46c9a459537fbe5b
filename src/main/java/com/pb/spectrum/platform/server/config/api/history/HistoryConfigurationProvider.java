package com.pb.spectrum.platform.server.config.api.history;

/**
 * History configuration.
 */
public interface HistoryConfigurationProvider {

    /**
     * @return how many rows an export of history holds unless told otherwise
     */
    int getDefaultMaxExportedRows();
}
