/*
 * Checks the product security manager on the test server: password login, role definitions,
 * assigning roles to a user, and permission checks and filtering for a controlled entity type. All
 * these calls share Spring's thread-bound SecurityContextHolder. Some calls read the caller from
 * it, and login replaces it. A caller holding the admin authority may assign roles, while one
 * holding only viewer is refused and nothing is assigned. The after-test hook empties the context
 * so an identity set in one test does not carry into the next.
 */
package com.pb.spectrum.platform.server.config.core.acl;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.security.ProductAuthenticationException;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.ProductSecurityRole;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class ProductSecurityConfigurationManagerTest {

    @After
    public void logOut() {
        // Removes whatever authentication setAuthentication or login left on this thread, so the
        // next test starts with no caller.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void loginRolesAndPermissions() throws Exception {
        ProductSecurityManager security = bean(ProductSecurityManager.class);
        bean(AccountConfigurationManager.class).addAccount(new UserAccount("ivan", "ivanpass"));
        // A wrong password is rejected with the authentication exception rather than returning
        // normally, before any role exists for the account.
        assertThrows(ProductAuthenticationException.class, () -> security.login("ivan", "bad"));

        // The entity type must be registered with its READ and WRITE permissions before a role can
        // grant permissions on it.
        security.registerControlledEntityType("Test.Doc", ProductSecurityPermission.READ, ProductSecurityPermission.WRITE);
        security.addRole(new ProductSecurityRole("viewer", null,
                Map.of("Test.Doc", new ProductSecurityPermission[] {ProductSecurityPermission.READ})));
        // The role assignment below runs as a root principal with the admin authority. The second
        // test shows the same call refused for a viewer-only caller.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("root", null, "admin"));
        security.setUserRoles("ivan", Set.of("viewer"));
        assertEquals(Set.of("viewer"), security.listUserRoles("ivan"));

        // A successful login replaces the context's authentication with this account's own, so the
        // current-user queries below report it and not root.
        security.login("ivan", "ivanpass");
        assertEquals("ivan", security.getCurrentLoggedInUsername());
        assertNotNull(security.getCurrentLoggedInToken());
        // hasAnyRole is true as soon as one listed name matches; the account holds viewer but not
        // editor.
        assertTrue(security.hasAnyRole("viewer", "editor"));
        assertTrue(security.hasPermission("d1", "Test.Doc", ProductSecurityPermission.READ));
        assertFalse(security.hasPermission("d1", "Test.Doc", ProductSecurityPermission.WRITE));
        assertThrows(ProductSecurityAccessDeniedException.class,
                () -> security.checkPermission("d1", "Test.Doc", ProductSecurityPermission.WRITE));
        // List.of is immutable, so it is copied into an ArrayList that filterCollection can remove
        // items from.
        List<String> docs = new ArrayList<>(List.of("d1", "d2"));
        // Items lacking the asked permission are removed from the list in place; the lambda maps
        // each item to its entity id. Neither id has WRITE, so both go and the list ends empty.
        security.filterCollection(docs, "Test.Doc", ProductSecurityPermission.WRITE, item -> (String) item);
        assertTrue(docs.isEmpty());
    }

    @Test
    public void setRolesNeedsARoleManager() throws Exception {
        ProductSecurityManager security = bean(ProductSecurityManager.class);
        bean(AccountConfigurationManager.class).addAccount(new UserAccount("jill", "jillpass"));
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("jill", null, "viewer"));
        // With only the viewer authority in the context, assigning roles throws.
        assertThrows(Exception.class, () -> security.setUserRoles("jill", Set.of("admin")));
        // The context is emptied before the read-back; the empty result shows the refused call
        // assigned nothing.
        SecurityContextHolder.clearContext();
        assertTrue(security.listUserRoles("jill").isEmpty());
    }
}
