package com.pb.spectrum.platform.server.config.core;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Starts the real configuration context once per test run, on a temporary data folder and a free
 * JMX port, and connects a JMX client to it.
 */
public final class TestServer {

    private static ClassPathXmlApplicationContext context;
    private static JMXConnector connector;

    private TestServer() {
    }

    public static synchronized ClassPathXmlApplicationContext context() throws IOException {
        if (context == null) {
            // The folders and ports are set as system properties before start, which reads them.
            // Restart leaves them set, so the new context reuses the same data and port.
            System.setProperty("config.data.dir", Files.createTempDirectory("config-data").toString());
            System.setProperty("config.backup.dir", Files.createTempDirectory("config-backup").toString());
            System.setProperty("config.import.dir", Files.createTempDirectory("config-import").toString());
            System.setProperty("config.modules.dir", Files.createTempDirectory("config-modules").toString());
            System.setProperty("config.webapps.dir", Files.createTempDirectory("config-webapps").toString());
            System.setProperty("config.web.port", "0");
            // Binding port 0 gets a free port from the system. The socket is closed again so the
            // server can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(ConfigurationServer.JMX_PORT, String.valueOf(socket.getLocalPort()));
            }
            context = ConfigurationServer.start();
            // The hook reads the static field when it runs, so after a restart it closes the
            // current context.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> context.close()));
        }
        return context;
    }

    /** Closes the context and starts it again on the same data folder and port. */
    public static synchronized void restart() throws IOException {
        // Starts the context first if no test has done so yet.
        context();
        // The client connection is dropped before its server goes away; jmx() opens a new one.
        if (connector != null) {
            connector.close();
            connector = null;
        }
        context.close();
        context = ConfigurationServer.start();
    }

    public static <T> T bean(Class<T> type) throws IOException {
        return context().getBean(type);
    }

    public static synchronized MBeanServerConnection jmx() throws IOException {
        context();
        if (connector == null) {
            connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"
                    + System.getProperty(ConfigurationServer.JMX_PORT) + "/jmxrmi"));
        }
        return connector.getMBeanServerConnection();
    }

    /** Calls in-process from here on act as the system user, as the platform's own modules do. */
    public static void asSystem() {
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("system", null));
    }

    /** Waits until the condition holds, for at most 15 seconds. */
    public static boolean eventually(Callable<Boolean> condition) throws Exception {
        // At most 150 checks 100 ms apart, about 15 seconds. The final call decides the result, so
        // a condition that turns true during the last sleep still counts.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        return condition.call();
    }

    public static ObjectName manager(String name) throws Exception {
        return new ObjectName("com.pb.spectrum.platform.config:manager=" + name);
    }
}
