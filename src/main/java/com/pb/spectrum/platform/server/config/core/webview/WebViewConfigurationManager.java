/*
 * Marks the core manager type and adds nothing beyond the provider interface it extends.
 */
package com.pb.spectrum.platform.server.config.core.webview;

import com.pb.spectrum.platform.server.config.api.webview.WebViewConfigurationProvider;

public interface WebViewConfigurationManager extends WebViewConfigurationProvider {

}
