// Stand-in for the platform's SecurityHelper: the user of the current thread, as Spring Security's
// SecurityContextHolder holds it, and login against the stored accounts. The platform's sign-in
// layer (web sessions, single sign-on) is not rebuilt.
package com.g1.dcg.server.security;

import com.g1.dcg.server.security.web.token.TokenManager;
import com.pb.spectrum.platform.server.common.security.config.account.MutableUserAccountService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityHelper {

    private static final String SYSTEM_USER = "system";
    private static final SecurityHelper INSTANCE = new SecurityHelper();

    private MutableUserAccountService userAccountService;
    private LoginMonitor loginMonitor;
    private TokenManager tokenManager;
    private String systemToken;

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    public void setUserAccountService(MutableUserAccountService userAccountService) {
        this.userAccountService = userAccountService;
    }

    public void setLoginMonitor(LoginMonitor loginMonitor) {
        this.loginMonitor = loginMonitor;
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    public Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    /** @return the logged-in user's name, or null when nobody is logged in */
    public String getLoggedInUsername() {
        Authentication authentication = getAuthentication();
        return authentication == null ? null : authentication.getName();
    }

    /** @return the token the current user got at login, while it is valid */
    public String getLoggedInToken() {
        Authentication authentication = getAuthentication();
        Object token = authentication == null ? null : authentication.getCredentials();
        return token instanceof String && tokenManager.isValid((String) token) ? (String) token : null;
    }

    /** Makes the system user the current one of this thread, as the platform's own tasks run. */
    public void actAsSystem() {
        SecurityContextHolder.getContext()
                .setAuthentication(UsernamePasswordAuthenticationToken.authenticated(SYSTEM_USER, null, List.of()));
    }

    public boolean isSystemUser(String name) {
        return SYSTEM_USER.equals(name);
    }

    public synchronized String getSystemToken() {
        if (!tokenManager.isValid(systemToken)) {
            systemToken = tokenManager.createToken(SYSTEM_USER);
        }
        return systemToken;
    }

    /**
     * Checks the password against the stored account, tells the login listeners, and makes the
     * user the current one of this thread, with the account's roles as authorities.
     *
     * @param webSession the platform's flag for web sessions, which this stand-in does not keep
     * @return the user's new token
     */
    public String login(String username, String password, boolean webSession) throws AuthenticationException {
        UserAccount account = userAccountService.getAccount(username);
        if (account == null || !account.isEnabled() || !userAccountService.passwordMatches(account, password)) {
            loginMonitor.fire(username, false);
            throw new AuthenticationException("Invalid username or password");
        }
        loginMonitor.fire(username, true);
        String token = tokenManager.createToken(username);
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(username, token,
                account.getRoles().stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList())));
        return token;
    }
}
