/*
 * Exercises the ACL manager on the shared server in three ways. The first builds and removes
 * entity entries under a registered type. The second checks permissions that combine SID defaults,
 * roles, overrides and inheritance from parent entities. The third sets and reads a user's
 * permission through the product ACL MBean. Each test registers its own type name, so entries from
 * different tests do not mix, and logOut clears the authentication after each test.
 */
package com.pb.spectrum.platform.server.config.core.acl;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.security.Ace;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.ProductSecurityRole;
import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;
import com.pb.spectrum.platform.server.config.core.acl.impl.AclConfigurationManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class AclConfigurationManagerImplTest {

    @After
    public void logOut() {
        // Clears the authentication set by a test, so it cannot affect the next test.
        SecurityContextHolder.clearContext();
    }

    private static List<String> entities(AclConfigurationManager acl, String type) {
        // Sorts the ids, so the assertions do not depend on the order in which entries are stored.
        return acl.getEntities(type).stream().map(ControlledEntity::getId).sorted().collect(Collectors.toList());
    }

    @Test
    public void entriesCreateRenameCopyMoveDelete() throws Exception {
        AclConfigurationManager acl = bean(AclConfigurationManager.class);
        acl.registerType("Test.Report", 15, false);
        assertEquals(15, (int) acl.getTypes().get("Test.Report"));

        acl.createAce("Test.Report", "folder", null, true);
        acl.createAce("Test.Report", "sales");
        // Creates sales a second time, yet it is listed once below, so a repeated create does not
        // add another entry.
        acl.createAce("Test.Report", "sales");
        // Places q1 under folder, which was created with child entities allowed.
        acl.createAce("Test.Report", "q1", "folder", false);
        acl.renameAce("Test.Report", "sales", "revenue");
        acl.copyAce("Test.Report", "revenue", "revenue-copy", "folder");
        // Renames sales to revenue, copies it under folder, and then moves revenue there, so all
        // three sit under folder before the delete.
        acl.updateParent("Test.Report", "revenue", "folder");
        assertEquals(Arrays.asList("folder", "q1", "revenue", "revenue-copy"), entities(acl, "Test.Report"));
        assertTrue(acl.getEntities("Test.Report").stream().filter(e -> e.getId().equals("folder")).findFirst().get()
                .isChildEntitiesAllowed());

        // Deleting the parent deletes its children.
        acl.deleteAce("Test.Report", "folder");
        // Deleting folder removes q1, revenue and revenue-copy along with it, leaving the type
        // empty.
        assertTrue(entities(acl, "Test.Report").isEmpty());
    }

    @Test
    public void permissionsFromDefaultsOverridesAndParents() throws Exception {
        AclConfigurationManager acl = bean(AclConfigurationManager.class);
        acl.registerType("Test.Chart", 15, false);
        acl.createSid("analyst", false, false, Map.of());
        // Gives analyst the default mask 1 on Test.Chart.
        bean(AclConfigurationManagerImpl.class).setSidDefaults("analyst", false, "Test.Chart", 1);
        assertFalse(acl.getSid("analyst", false).isReadOnly());
        assertTrue(acl.listSids(false).stream().anyMatch(sid -> sid.getId().getSidName().equals("analyst")));
        acl.addRole(new ProductSecurityRole("auditor", List.of("analyst"),
                Map.of("Test.Sheet", new ProductSecurityPermission[] {ProductSecurityPermission.WRITE})));
        assertTrue(acl.listRoles().containsAll(List.of("analyst", "auditor")));
        // The role made through addRole reads as read-only, while the analyst SID from createSid
        // does not.
        assertTrue(acl.isRoleReadOnly("auditor"));
        // Auditor includes analyst, so it takes analyst's Test.Chart default of 1 and adds its own
        // WRITE on Test.Sheet, which shows here as 2.
        assertEquals(Map.of("Test.Chart", 1, "Test.Sheet", 2), acl.getSidDefaults("auditor", false));

        acl.createAce("Test.Chart", "dashboards", null, true);
        acl.createAce("Test.Chart", "weekly", "dashboards", false);
        acl.setOverrides("analyst", false, List.of(new Ace("Test.Chart", "secret", 0, 1),
                new Ace("Test.Chart", "dashboards", 2, 0)));
        assertEquals(2, acl.getOverrides("analyst", false).size());

        // Granting dana the analyst authority makes analyst's defaults and overrides apply to the
        // checks below.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("dana", null, "analyst"));
        // For the entity any, which has no override, the default mask 1 passes and 2 fails.
        assertTrue(acl.hasPermission("any", "Test.Chart", 1));
        assertFalse(acl.hasPermission("any", "Test.Chart", 2));
        // The pattern Test.Ch* matches the registered Test.Chart, while Test.Nothing* matches no
        // type that grants 1.
        assertTrue(acl.hasPermission("any", "Test.Ch*", 1));
        assertFalse(acl.hasPermission("any", "Test.Nothing*", 1));
        // The override on secret makes mask 1 fail there, even though the default grants it.
        assertFalse(acl.hasPermission("secret", "Test.Chart", 1));
        // The override on the parent reaches the child.
        assertTrue(acl.hasPermission("weekly", "Test.Chart", 2));
        // Mask 2 passes through the dashboards override, although the default is only 1; mask 8
        // appears in neither.
        assertTrue(acl.hasDefaultOrOverridePermission("Test.Chart", 2));
        assertFalse(acl.hasDefaultOrOverridePermission("Test.Chart", 8));

        acl.deleteSid("analyst", false);
        // Once the SID is deleted, dana's analyst authority grants nothing, not even the former
        // default.
        assertFalse(acl.hasPermission("any", "Test.Chart", 1));
    }

    @Test
    public void userPermissionsOverJmx() throws Exception {
        bean(AccountConfigurationManager.class).addAccount(new UserAccount("erin", "erinpass"));
        bean(AclConfigurationManager.class).registerType("Test.Map", 15, false);
        bean(AclConfigurationManager.class).createSid("erin", true, false, Map.of());
        ObjectName productAcl = TestServer.manager("ProductAclConfigurationManager");
        // The signature names the primitive parameters as boolean and int. The true here matches
        // the true passed to createSid for erin.
        TestServer.jmx().invoke(productAcl, "setPermissions", new Object[] {"erin", true, "Test.Map", "m1", 3},
                new String[] {String.class.getName(), "boolean", String.class.getName(), String.class.getName(), "int"});
        // invoke returns the mask as an Integer, and it must equal the 3 set just before.
        assertEquals(3, TestServer.jmx().invoke(productAcl, "getPermissions", new Object[] {"erin", true, "Test.Map", "m1"},
                new String[] {String.class.getName(), "boolean", String.class.getName(), String.class.getName()}));
    }
}
