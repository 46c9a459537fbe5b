/*
 * Stores key/value settings as PersistentSetting rows identified by user, application and key. It
 * serves two interfaces. The SettingConfigurationManager methods always act for the logged-in
 * user, or "system" when no one is logged in. The SettingManager methods take the user name
 * explicitly. start must register the entity before any query runs. Each write looks up the
 * matching row and either updates its value or creates it, then persists it. Each single-row
 * lookup returns the first match, or null when there is none.
 */
package com.pb.spectrum.platform.server.config.core.setting.impl;

import com.g1.dcg.server.security.SecurityHelper;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.setting.SettingManager;
import com.pb.spectrum.platform.server.config.core.setting.Setting;
import com.pb.spectrum.platform.server.config.core.setting.SettingConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import static com.pb.spectrum.api.persistence.query.StatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

public class SettingConfigurationManagerImpl implements SettingConfigurationManager, SettingManager {
    private static final Logger log = LoggerFactory.getLogger(SettingConfigurationManagerImpl.class);
    /**
     * Owner used when the security helper reports no logged-in user, so all unauthenticated calls
     * share one set of settings.
     */
    private static final String SYSTEM_USERNAME = "system";

    private EntityManager entityManager;
    private SecurityHelper securityHelper;


    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setSecurityHelper(SecurityHelper helper) {
        this.securityHelper = helper;
    }

    public void start() throws Exception {
        this.entityManager.registerEntity(PersistentSetting.class);
    }

    @Transactional
    public void set(String application, Setting setting) {
        log.debug("Set setting for applications " + application + " " + setting.toString());

        // This is an upsert scoped to the current user, so the same application and key stored
        // under another user is neither found nor changed.
        PersistentSetting settingPersistent = findSetting(application, setting.getKey());
        if (settingPersistent == null) {
            settingPersistent = new PersistentSetting(
                    getCurrentUser(),
                    application,
                    setting.getKey(),
                    setting.getValue());
        } else {
            settingPersistent.setValue(setting.getValue());
        }
        // Persist is called for both a new row and an updated one.
        entityManager.persist(settingPersistent);
    }

    @Transactional
    public Setting get(String application, String key) {
        log.debug("Get setting for applications " + application + " " + key);

        PersistentSetting setting = findSetting(application, key);

        if (setting != null) {
            return new Setting(setting.getKey(), setting.getValue());
        }
        return null;
    }

    @Transactional
    public List<Setting> get(String application) {

        List<Setting> settings = new ArrayList<Setting>();
        // An application with no settings for the current user yields an empty list, not null.
        for (PersistentSetting persistentSetting : findSetting(application)) {
            settings.add(new Setting(persistentSetting.getKey(), persistentSetting.getValue()));
        }
        return settings;
    }

    @Transactional
    public void remove(String application, String key) {
        log.debug("Remove setting for applications " + application + " " + key);

        PersistentSetting settingPersistent = findSetting(application, key);
        if (settingPersistent != null) {
            // Deletion is by the stored row's id, and a missing setting is a no-op.
            entityManager.remove(PersistentSetting.class, settingPersistent.getId());
        }
    }

    @Transactional
    public void persist(String userName, String application, String key, String value) {
        log.debug("Persist setting for applications " + application + " " + key + " " + value);

        // Same upsert as set, but for the given user instead of the logged-in one.
        PersistentSetting settingPersistent = findUserSetting(userName, application, key);
        if (settingPersistent == null) {
            settingPersistent = new PersistentSetting(
                    userName,
                    application,
                    key,
                    value);
        } else {
            settingPersistent.setValue(value);
        }
        entityManager.persist(settingPersistent);
    }

    @Transactional
    public void remove(String userName, String application, String key) {
        log.debug("Remove setting for user " + userName + " applications " + application + " " + key);

        PersistentSetting settingPersistent = findUserSetting(userName, application, key);
        if (settingPersistent != null) {
            entityManager.remove(PersistentSetting.class, settingPersistent.getId());
        }
    }

    @Transactional
    public void remove(String userName) {
        log.debug("Remove setting for user " + userName);
        // One delete statement removes every setting of the user across all applications; the
        // and() wraps a single condition.
        Delete delete = entityManager.createStatementBuilder().delete(PersistentSetting.class)
                .where(StatementBuilder.and(StatementBuilder.eq("userId", userName)));
        entityManager.remove(delete);
    }

    @Transactional
    public SettingManager.Entry find(String userName, String application, String key) {
        log.debug("Find setting for user " + userName + " applications " + application + " " + key);

        PersistentSetting setting = findUserSetting(userName, application, key);

        if (setting != null) {
            // Setting is returned as the SettingManager.Entry type here.
            return new Setting(setting.getKey(), setting.getValue());
        }
        return null;
    }

    @Transactional
    public List<SettingManager.Entry> find(String userName, String application) {
        List<SettingManager.Entry> settings = new ArrayList<SettingManager.Entry>();
        for (PersistentSetting persistentSetting : findUserSetting(userName, application)) {
            settings.add(new Setting(persistentSetting.getKey(), persistentSetting.getValue()));
        }
        return settings;
    }

    /**
     * Matches on user, application and key. If several rows match, the first one the query returns
     * is used; the query sets no ordering.
     */
    private PersistentSetting findSetting(String application, String key) {
        Select select = entityManager.createStatementBuilder()
                .select(PersistentSetting.class)
                .where(and(
                        eq("userId", getCurrentUser()),
                        eq("application", application),
                        eq("key", key)));

        Query<PersistentSetting> settingsQuery = entityManager.createQuery(select);
        List<PersistentSetting> settings = settingsQuery.execute().asList();
        if (settings.size() >= 1) {
            return settings.get(0);
        }
        return null;
    }

    private List<PersistentSetting> findSetting(String application) {
        Select select = entityManager.createStatementBuilder()
                .select(PersistentSetting.class)
                .where(and(
                        eq("userId", getCurrentUser()),
                        eq("application", application) ));

        Query<PersistentSetting> settingsQuery = entityManager.createQuery(select);
        return settingsQuery.execute().asList();
    }

    private PersistentSetting findUserSetting(String userName, String application, String key) {
        Select select = entityManager.createStatementBuilder()
                .select(PersistentSetting.class)
                .where(and(
                        eq("userId", userName),
                        eq("application", application),
                        eq("key", key)));

        Query<PersistentSetting> settingsQuery = entityManager.createQuery(select);
        List<PersistentSetting> settings = settingsQuery.execute().asList();
        if (settings.size() >= 1) {
            return settings.get(0);
        }
        return null;
    }

    private List<PersistentSetting> findUserSetting(String userName, String application) {
        Select select = entityManager.createStatementBuilder()
                .select(PersistentSetting.class)
                .where(and(
                        eq("userId", userName),
                        eq("application", application) ));

        Query<PersistentSetting> settingsQuery = entityManager.createQuery(select);
        return settingsQuery.execute().asList();
    }

    /**
     * A null username becomes "system". For example, a call with no logged-in user reads and
     * writes rows whose userId is "system".
     */
    private String getCurrentUser() {
        String userName = securityHelper.getLoggedInUsername();

        if (userName == null) {
            userName = SYSTEM_USERNAME;
        }
        return userName;
    }
}
