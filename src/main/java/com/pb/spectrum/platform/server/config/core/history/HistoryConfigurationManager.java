/*
 * Declares the history configuration type as its provider interface, adding no members.
 */
package com.pb.spectrum.platform.server.config.core.history;

import com.pb.spectrum.platform.server.config.api.history.HistoryConfigurationProvider;

public interface HistoryConfigurationManager extends HistoryConfigurationProvider {

}
