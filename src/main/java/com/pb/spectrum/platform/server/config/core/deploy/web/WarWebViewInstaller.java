/*
 * Registers a web view for a WAR by reading a webview.json metadata file from inside the archive,
 * and unregisters it when the WAR is undeployed. After start adds this object as a listener on the
 * WAR deployer, deploy opens the archive named by the application's WAR URL and locates the
 * metadata entry. It parses that entry with the injected Jackson ObjectMapper and passes the
 * resulting registration to the configuration provider. The registration is named after the WAR
 * file name, which is also the key undeploy uses, so both sides agree without keeping state. All
 * three setters must be called before start.
 */
package com.pb.spectrum.platform.server.config.core.deploy.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.server.deploy.DeploymentException;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.servlet.WebAppDeployer;
import com.pb.spectrum.platform.server.common.servlet.jetty.WARDeployer;
import com.pb.spectrum.platform.server.common.servlet.jetty.WebApplication;
import com.pb.spectrum.platform.server.config.api.webview.WebViewConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.webview.WebViewRegistration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Installs the WebView from a web archive (WAR) deployment.  Determines if the WebArchive is a WebView
 *  by attempting to load the META-INF/webview.json file.  If that file is found, a WebViewRegistration
 * will be created from that file and registered with the server.
 *
 */
public class WarWebViewInstaller implements WebAppDeployer {
    private static final Log log = LogFactory.getLog(WarWebViewInstaller.class);
    private static final String META_DIR = "META-INF/";
    /**
     * Resolves to "META-INF/webview.json"; findMetadataEntry first looks it up at exactly this
     * path and then by a case-insensitive suffix.
     */
    private static final String WEB_VIEW_METADATA = META_DIR + "webview.json";

    private WebViewConfigurationProvider webViewConfigProvider;
    private ObjectMapper objectMapper;
    private WARDeployer warDeployer;

    public void setWebViewConfigProvider(WebViewConfigurationProvider webViewConfigProvider) {
        this.webViewConfigProvider = webViewConfigProvider;
    }
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }
    public void setWarDeployer(WARDeployer warDeployer) {
        this.warDeployer = warDeployer;
    }

    public void start() {
        warDeployer.registerListener(this);
    }

    public void stop() {
        warDeployer.unregisterListener(this);
    }

    public boolean accepts(Object metadata) {
        return (metadata instanceof URL);
    }

    @SystemMethod
    @Override
    public void deploy(WebApplication webApplication) throws DeploymentException {
        try {
            log.trace("Installing: " + webApplication);
            WebViewRegistration webViewRegistration = getWebViewRegistration(webApplication.getWarUrl());

            webViewConfigProvider.registerWebView(webViewRegistration);

            log.trace("Installed:  " + webApplication);
        } catch (Exception exception) {
            throw new DeploymentException("Error installing WebView", exception);
        }
    }

    @Override
    public void undeploy(WebApplication webApplication) throws DeploymentException {
        try {
            log.trace("Uninstalling: " + webApplication);
            // Derives the same key that getWebViewRegistration assigns: a WAR URL whose file part
            // is "/deploy/sales.war" gives "sales.war".
            File file = new File(webApplication.getWarUrl().getFile());
            webViewConfigProvider.unregisterWebView(file.getName());

            log.trace("Uninstalled:  " + webApplication);
        } catch (Exception exception) {
            throw new DeploymentException("Error installing WebView", exception);
        }
    }

    /**
     * Opens the WAR as a jar and parses the metadata entry if there is one. It returns the
     * registration named after the archive file, or null when no entry matches.
     */
    private WebViewRegistration getWebViewRegistration(URL warUrl) throws Exception {
        File webArchive = new File(warUrl.getFile());
        JarFile jarFile = null;
        InputStream metaDataStream = null;
        WebViewRegistration viewRegistration = null;

        try {
            jarFile = new JarFile(webArchive);
            ZipEntry entry = findMetadataEntry(jarFile);
            if (entry != null) {
                metaDataStream = jarFile.getInputStream(entry);
                viewRegistration = objectMapper.readValue(metaDataStream, WebViewRegistration.class);
                viewRegistration.setName(webArchive.getName());
            }
        } finally {
            // The closes run in finally, so the stream and jar are released even when parsing
            // throws. A failure while closing is only logged, so it does not replace the returned
            // value or the original exception.
            try {
                if (metaDataStream != null) {
                    metaDataStream.close();
                }
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException exception) {
                log.warn("Unable to close web archive");
            }
        }
        return viewRegistration;
    }

    private ZipEntry findMetadataEntry(JarFile jarFile) {
        // The exact path is a direct lookup. Only when it misses does the code scan the entries
        // and take one whose lower-cased name ends with "meta-inf/webview.json", so
        // "WEB-INF/classes/META-INF/WebView.json" would also match.
        ZipEntry metadataEntry = jarFile.getEntry(WEB_VIEW_METADATA);
        if (metadataEntry == null) {
            Enumeration<JarEntry> entries = jarFile.entries();
            // The loop stops at the first match, so when several entries qualify, the earliest in
            // the archive's enumeration order wins.
            while (metadataEntry == null && entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().toLowerCase().endsWith(WEB_VIEW_METADATA.toLowerCase())) {
                    metadataEntry = entry;
                }
            }
        }
        return metadataEntry;
    }

}
