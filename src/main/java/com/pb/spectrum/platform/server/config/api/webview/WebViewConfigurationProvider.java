package com.pb.spectrum.platform.server.config.api.webview;

import java.util.Set;

/**
 * Registration of the views products bring (web views, service views and the view resources of
 * module archives), and the view resources as one server offers them to another.
 */
public interface WebViewConfigurationProvider {

    /**
     * Registers the views of a product under the registration's name; null does nothing.
     */
    void registerWebView(WebViewRegistration webView);

    /**
     * Removes the views registered under that name; an unknown name or null does nothing.
     */
    void unregisterWebView(String webViewName);

    /**
     * Adds a view for a service to the product group; a service that has a view already keeps it.
     */
    void registerService(String productGroup, String serviceName);

    /**
     * Removes the view made for the service, unless a product supplied it.
     */
    void unregisterService(String serviceName);

    /**
     * Registers view resources of module archives.
     */
    void registerCarViewResources(Set<CarViewResource> resources);

    /**
     * Removes the view resources that came from the named server.
     */
    void unregisterCarViewResourcesByLocation(String location);

    /**
     * @return the registered view resources, in a set of their own; an empty set for none
     */
    Set<CarViewResource> listCarViewResources();
}
