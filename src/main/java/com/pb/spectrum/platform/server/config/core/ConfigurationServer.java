package com.pb.spectrum.platform.server.config.core;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the configuration server: loads the configuration context, which creates the managers
 * and exports them over JMX, and stays up until the process is stopped.
 */
public class ConfigurationServer {

    public static final String CONTEXT = "spring/config-core.xml";
    public static final String JMX_PORT = "config.jmx.port";
    public static final String DEFAULT_JMX_PORT = "9875";

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationServer.class);

    /**
     * Loads the context; the caller closes it.
     */
    public static ClassPathXmlApplicationContext start() {
        // The URL handlers under config.core.protocol serve the esauth, esfile and esclient protocols.
        System.setProperty("java.protocol.handler.pkgs", ConfigurationServer.class.getPackage().getName() + ".protocol");
        // The JDK reads java.protocol.handler.pkgs when a URL first uses a protocol, so the
        // property has to be set before the context creates any URL with these protocols.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
        // The logged port is config.jmx.port, or 9875 when that property is unset.
        logger.info("Configuration server started; JMX listens at service:jmx:rmi:///jndi/rmi://localhost:{}/jmxrmi",
                System.getProperty(JMX_PORT, DEFAULT_JMX_PORT));
        return context;
    }

    public static void main(String[] args) throws InterruptedException {
        ClassPathXmlApplicationContext context = start();
        // The latch keeps main alive until the shutdown hook has closed the context.
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            context.close();
            stopped.countDown();
        }));
        stopped.await();
    }
}
