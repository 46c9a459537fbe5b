// Stand-in for the platform's LoginMonitor: hands each login outcome to the registered listeners.
package com.g1.dcg.server.security;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginMonitor {

    private final List<LoginListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(LoginListener listener) {
        listeners.add(listener);
    }

    void fire(String name, boolean succeeded) {
        for (LoginListener listener : listeners) {
            if (succeeded) {
                listener.loginSucceeded(name);
            } else {
                listener.loginFailed(name);
            }
        }
    }
}
