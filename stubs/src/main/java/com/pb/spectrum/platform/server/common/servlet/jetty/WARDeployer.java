// Stand-in for the platform's WAR deployer: runs an embedded Jetty server on localhost and serves
// every .war in the webapps folder under "/" + its name less ".war". The folder is scanned every
// few seconds on one daemon thread: a new or changed WAR is (re)deployed, a removed one undeployed.
// Registered listeners are told after a web application starts and before it stops.
package com.pb.spectrum.platform.server.common.servlet.jetty;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.webapp.WebAppContext;

import com.pb.spectrum.platform.server.common.servlet.WebAppDeployer;

public class WARDeployer {

    private static final Log log = LogFactory.getLog(WARDeployer.class);
    private static final String WAR = ".war";

    private final File webappsDir;
    private final int port;
    private final long interval = 2000;

    private final List<WebAppDeployer> listeners = new CopyOnWriteArrayList<>();

    /** Running web applications by WAR file name. */
    private final Map<String, WebApplication> deployed = new LinkedHashMap<>();
    /** Last-modified time and length of each WAR when it was last tried, by file name. */
    private final Map<String, String> tried = new HashMap<>();

    private Server server;
    private ServerConnector connector;
    private ContextHandlerCollection contexts;
    private ScheduledExecutorService executor;

    /**
     * @param webappsDir the webapps folder, relative to the working folder or absolute
     * @param port the HTTP port; 0 for a free one
     */
    public WARDeployer(String webappsDir, int port) {
        this.webappsDir = new File(webappsDir);
        this.port = port;
    }

    /**
     * Makes the webapps folder if it is missing, starts Jetty on localhost, deploys the WARs found
     * and starts scanning the folder.
     */
    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        if (!webappsDir.isDirectory() && !webappsDir.mkdirs()) {
            log.warn("Cannot make the webapps folder " + webappsDir.getAbsolutePath());
        }
        QueuedThreadPool threads = new QueuedThreadPool(50, 2);
        threads.setName("webapps");
        threads.setDaemon(true);
        server = new Server(threads);
        server.addBean(new ScheduledExecutorScheduler("webapps-scheduler", true));
        connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        contexts = new ContextHandlerCollection();
        server.setHandler(contexts);
        try {
            server.start();
        } catch (Exception e) {
            server.stop();
            server = null;
            connector = null;
            throw e;
        }
        log.info("Serving web applications from " + webappsDir.getAbsolutePath() + " on http://localhost:" + connector.getLocalPort());
        scan();
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "webapps-scanner");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(() -> {
            try {
                scan();
            } catch (RuntimeException e) {
                // Logged and not thrown, so the next pass still runs.
                log.error("Cannot scan " + webappsDir.getAbsolutePath() + ": " + e.getMessage(), e);
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /** Stops scanning, undeploys every web application and stops Jetty. */
    public void stop() throws Exception {
        ScheduledExecutorService scanner;
        synchronized (this) {
            scanner = executor;
            executor = null;
        }
        if (scanner != null) {
            scanner.shutdown();
            scanner.awaitTermination(10, TimeUnit.SECONDS);
        }
        synchronized (this) {
            for (String name : new ArrayList<>(deployed.keySet())) {
                undeploy(name);
            }
            tried.clear();
            if (server != null) {
                server.stop();
                server = null;
                connector = null;
                contexts = null;
            }
        }
    }

    /**
     * Adds a listener; it is told at once of every web application already running.
     */
    public synchronized void registerListener(WebAppDeployer listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        for (WebApplication webApplication : deployed.values()) {
            tell(listener, webApplication, true);
        }
    }

    /** Removes a listener; it is not told of anything any more. */
    public void unregisterListener(WebAppDeployer listener) {
        listeners.remove(listener);
    }

    /** Makes one pass over the webapps folder now. */
    public synchronized void scan() {
        if (server == null) {
            return;
        }
        File[] found = webappsDir.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(WAR));
        if (found == null) {
            found = new File[0];
        }
        Arrays.sort(found);
        Set<String> names = new HashSet<>();
        for (File file : found) {
            names.add(file.getName());
        }
        for (String name : new ArrayList<>(deployed.keySet())) {
            if (!names.contains(name)) {
                undeploy(name);
            }
        }
        tried.keySet().retainAll(names);
        for (File file : found) {
            String stamp = file.lastModified() + ":" + file.length();
            if (stamp.equals(tried.get(file.getName()))) {
                continue;
            }
            if (deployed.containsKey(file.getName())) {
                undeploy(file.getName());
            }
            // Kept also when the deploy fails, so a broken WAR is tried again only once it changes.
            tried.put(file.getName(), stamp);
            deploy(file);
        }
    }

    private void deploy(File war) {
        String name = war.getName();
        String contextPath = "/" + name.substring(0, name.length() - WAR.length());
        WebAppContext context = new WebAppContext();
        try {
            // A file that is no zip (or is still being copied) is refused; it is tried again once it changes.
            new ZipFile(war).close();
            URL warUrl = new URL("file", "", war.getAbsolutePath());
            File tempDir = Files.createTempDirectory("webapp-" + contextPath.substring(1) + "-").toFile();
            context.setContextPath(contextPath);
            context.setWar(war.getAbsolutePath());
            context.setExtractWAR(true);
            context.setTempDirectory(tempDir);
            context.setThrowUnavailableOnStartupException(true);
            context.setServer(server);
            context.start();
            contexts.addHandler(context);
            WebApplication webApplication = new WebApplication(warUrl, context);
            deployed.put(name, webApplication);
            log.info("Deployed " + name + " at " + contextPath);
            for (WebAppDeployer listener : listeners) {
                tell(listener, webApplication, true);
            }
        } catch (Exception e) {
            log.error("Cannot deploy " + name + ": " + e.getMessage(), e);
            release(context);
        }
    }

    private void undeploy(String name) {
        WebApplication webApplication = deployed.remove(name);
        if (webApplication == null) {
            return;
        }
        for (WebAppDeployer listener : listeners) {
            tell(listener, webApplication, false);
        }
        contexts.removeHandler(webApplication.getContext());
        release(webApplication.getContext());
        log.info("Undeployed " + name);
    }

    private void release(WebAppContext context) {
        File tempDir = context.getTempDirectory();
        try {
            context.stop();
            context.destroy();
        } catch (Exception e) {
            log.warn("Cannot stop " + context.getContextPath() + ": " + e.getMessage(), e);
        }
        if (tempDir != null) {
            IO.delete(tempDir);
        }
    }

    private void tell(WebAppDeployer listener, WebApplication webApplication, boolean deploy) {
        try {
            if (deploy) {
                listener.deploy(webApplication);
            } else {
                listener.undeploy(webApplication);
            }
        } catch (Exception e) {
            log.error(listener.getClass().getName() + " could not " + (deploy ? "deploy " : "undeploy ")
                    + webApplication + ": " + e.getMessage(), e);
        }
    }
}
