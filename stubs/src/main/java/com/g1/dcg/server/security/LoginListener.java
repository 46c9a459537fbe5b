// Stand-in for the platform's LoginListener: told of each login that succeeds or fails.
package com.g1.dcg.server.security;

public interface LoginListener {

    void loginSucceeded(String name);

    void loginFailed(String name);
}
