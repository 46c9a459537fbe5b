package com.pb.spectrum.platform.server.config.core;

import com.g1.dcg.server.security.SecurityHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.MBeanServer;
import javax.management.remote.MBeanServerForwarder;

import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The JMX connector has no sign-in, so each call that arrives over it runs as the system user,
 * the way the platform's own maintenance calls do; the managers then see "system" as the user.
 */
public final class JmxSystemUser {

    private JmxSystemUser() {
    }

    /**
     * @return a forwarder for the JMX connector server
     */
    public static MBeanServerForwarder forwarder() {
        // A lambda can capture only effectively final locals, so a one-element array holds the
        // server the connector sets.
        MBeanServer[] target = new MBeanServer[1];
        InvocationHandler handler = (proxy, method, args) -> {
            // The forwarder handles these two methods itself and does not pass them on. Before
            // setMBeanServer is called there is no target.
            if (method.getName().equals("setMBeanServer")) {
                target[0] = (MBeanServer) args[0];
                return null;
            }
            if (method.getName().equals("getMBeanServer")) {
                return target[0];
            }
            SecurityHelper.getInstance().actAsSystem();
            try {
                return method.invoke(target[0], args);
            } catch (InvocationTargetException e) {
                // The cause is rethrown so the caller sees the MBean server's own exception, not
                // the reflection wrapper.
                throw e.getCause();
            } finally {
                // The context is cleared in finally so the system identity does not stay on the
                // thread after the call, even when the call fails.
                SecurityContextHolder.clearContext();
            }
        };
        return (MBeanServerForwarder) Proxy.newProxyInstance(JmxSystemUser.class.getClassLoader(),
                new Class<?>[] {MBeanServerForwarder.class}, handler);
    }
}
