// Stand-in for the platform's web TokenManager: the session tokens handed out at login, by user.
package com.g1.dcg.server.security.web.token;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenManager {

    private final Map<String, String> usersByToken = new ConcurrentHashMap<>();

    public String createToken(String user) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return token;
    }

    public boolean isValid(String token) {
        return token != null && usersByToken.containsKey(token);
    }

    public void invalidateTokensForUser(String user, String reason) {
        usersByToken.values().removeIf(user::equals);
    }
}
