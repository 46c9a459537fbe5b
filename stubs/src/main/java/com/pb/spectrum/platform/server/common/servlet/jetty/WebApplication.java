// Stand-in for the platform's deployed web application: a WAR from the webapps folder together with
// the embedded Jetty context that serves it.
package com.pb.spectrum.platform.server.common.servlet.jetty;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletContext;

import org.eclipse.jetty.webapp.WebAppContext;

public class WebApplication {

    private final URL warUrl;
    private final WebAppContext context;

    WebApplication(URL warUrl, WebAppContext context) {
        this.warUrl = warUrl;
        this.context = context;
    }

    /** The file: URL of the WAR; its getFile() is the file's path. */
    public URL getWarUrl() {
        return warUrl;
    }

    /** The servlet context of the running web application. */
    public ServletContext getServletContext() {
        return context.getServletContext();
    }

    /** The context path the application is served under, for example /demo. */
    public String getContextPath() {
        return context.getContextPath();
    }

    WebAppContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "WebApplication[" + new File(warUrl.getFile()).getName() + " at " + context.getContextPath() + "]";
    }
}
