/*
 * Keeps the stored system-wide expiration notification settings: an on/off flag, a recipient list,
 * subject and message templates and a warning period in days. It builds ExpirationInfo reports
 * from two sources. One is the license, walked module by module, feature by feature and mode by
 * mode, with each mode dated from its expiration restrictions. The other is the runtime provider's
 * data entries. checkExpiration passes a snapshot of the settings, both sources and every stored
 * per-resource configuration to the notification dispatcher, and sends a notice only when records
 * come back. Changing the global flag or period after start also rewrites each stored
 * configuration that still held the old value.
 */
package com.pb.spectrum.platform.server.config.core.expiration.impl;

import com.g1.dcg.component.ExpirationInfo;
import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;
import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.Restriction;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationConfigurationManager;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationConfigurationStore;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationNotificationDefinition;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationNotificationDispatcher;
import com.pb.spectrum.platform.server.runtime.api.expiration.ExpirationRuntimeProvider;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ExpirationConfigurationManager", description = "Expiration Configuration Manager")
@PersistentManager(persistName = "PersistentExpirationManager")
public class ExpirationConfigurationManagerImpl implements ExpirationConfigurationManager {

    private static final Log log = LogFactory.getLog(ExpirationConfigurationManager.class);
    private static final String SUBJECT_TEMPLATE = "Pitney Bowes Spectrum Technology Platform Expiration Notice";
    /**
     * The ${Host}, ${Date} and ${ExpirationNoticeInfo} placeholders are not replaced in this
     * class; the template is passed on as is through getDefinition.
     */
    private static final String MESSAGE_TEMPLATE = "This message was sent by Pitney Bowes Spectrum Technology Platform (${Host}) on ${Date}\n\n${ExpirationNoticeInfo}\n\n";

    private LicenseConfigurationProvider licenseConfigProvider;
    private ExpirationRuntimeProvider expirationRuntimeProvider;
    private ExpirationNotificationDispatcher notificationDispatcher;
    private AclConfigurationManager aclConfigurationManager;
    private ExpirationConfigurationStore expirationConfigurationStore;

    /**
     * Not persisted. Only start sets it, so setEnabled and setDaysToExpire called before start
     * change only this object's fields and leave the configuration store alone.
     */
    private boolean initialized = false;

    /**
     * Defaults to false. getExpirationConfiguration copies it into new per-resource defaults, and
     * setEnabled pushes changes to stored configurations.
     */
    @PersistentAttribute
    private boolean enabled;

    /**
     * Recipients joined with semicolons. It stays null until a destinations setter runs, and
     * getDestinations then returns null.
     */
    @PersistentAttribute
    private String destinationString;

    @PersistentAttribute
    private String messageTemplate = MESSAGE_TEMPLATE;

    @PersistentAttribute
    private String subjectTemplate = SUBJECT_TEMPLATE;

    /**
     * Global warning period in days. setDaysToExpire replaces any value of zero or below with 30.
     */
    @PersistentAttribute
    private int daysToExpire = 30;

    public void setExpirationConfigurationStore(ExpirationConfigurationStore expirationConfigurationStore) {
        this.expirationConfigurationStore = expirationConfigurationStore;
    }

    public void setExpirationRuntimeProvider(ExpirationRuntimeProvider runtimeProvider) {
        this.expirationRuntimeProvider = runtimeProvider;
    }

    public void setLicenseConfigurationProvider(LicenseConfigurationProvider configProvider) {
        this.licenseConfigProvider = configProvider;
    }

    public void setExpirationNotificationDispatcher(ExpirationNotificationDispatcher dispatcher) {
        this.notificationDispatcher = dispatcher;
    }

    public void setAclConfigurationManager(AclConfigurationManager configMgr) {
        this.aclConfigurationManager = configMgr;
    }

    @SystemMethod
    public void start() throws Exception {
        // Set before the ACL registration, so the propagation in the setters is active even if
        // registerType throws.
        this.initialized = true;
        // Registers the type name that every @PreAuthorize expression in this class checks for
        // READ or WRITE permission.
        aclConfigurationManager.registerType("Platform.System Expiration Configuration", 3, true);
    }

    @Override
    @ManagedOperation
    public ExpirationInfo previewExpirations() {
        // Uses the stored period with removeOkey set to true, while previewDataAndModules below
        // passes false for the same period.
        return collectExpirationDates(getDaysToExpire(), true);
    }

    @Override
    @ManagedOperation
    public ExpirationInfo previewExpirations(int daysToExpire) {
        return collectExpirationDates(daysToExpire, true);
    }

    @Override
    @ManagedOperation
    public ExpirationInfo previewDataAndModules() {
        return collectExpirationDates(getDaysToExpire(), false);
    }
    
    @Override
    @ManagedOperation
    public ExpirationInfo previewDataExpirations() {
        // Data entries only, at the stored period, with removeOkey set to false.
        return collectDataExpirations(getDaysToExpire(), false);
    }
    
    @Override
    @ManagedOperation
    public ExpirationInfo previewModuleExpirations() {
        return collectModuleExpirations(getDaysToExpire(), false);
    }

    @Override
    @ManagedOperation
    public ExpirationInfo getDataExpirationInfo(int daysToExpire) {
        // The public variant always passes removeOkey as true. The private overload lets the
        // collectors pass false.
        return this.getDataExpirationInfo(daysToExpire, true);
    }

    private ExpirationInfo getDataExpirationInfo(int daysToExpire, boolean removeOkey) {
        // Wraps every runtime entry in a node named "Data" whose date is null, at the same horizon
        // the provider was asked for.
        ExpirationInfo runtimeExp = new ExpirationInfo("Data", null, daysToExpire);

        for (ExpirationInfo info : expirationRuntimeProvider.getRuntimeExpirationInfo(daysToExpire, removeOkey)) {
            runtimeExp.add(info);
        }

        return runtimeExp;
    }

    @Override
    @ManagedOperation
    public ExpirationInfo getModuleExpirationInfo(int daysToExpire) {
        return this.getModuleExpirationInfo(daysToExpire, true);
    }

    private ExpirationInfo getModuleExpirationInfo(int daysToExpire, boolean removeOkey) {
        // Same shape as the data node, but named "Modules" and filled from the license walk in
        // getLicExpirations.
        ExpirationInfo licenseExp = new ExpirationInfo("Modules", null, daysToExpire);

        for (ExpirationInfo info : getLicExpirations(daysToExpire, removeOkey)) {
            licenseExp.add(info);
        }

        return licenseExp;
    }

    @Override
    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'READ')")
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'WRITE')")
    public void setEnabled(boolean enabled) throws ExpirationConfigurationException {
        // The old value is captured first because only configurations whose flag equals it are
        // treated as following the global default. Example: turning false to true flips every
        // stored false to true, and stored true entries stay as they are. Setting the same value
        // again re-saves every matching entry unchanged.
        boolean oldValue = this.enabled;
        this.enabled = enabled;

        if (initialized) {
            for (ExpirationConfiguration config : expirationConfigurationStore.listAll()) {
                if (config.getSendNotification() == oldValue) {
                    config.setSendNotification(enabled);
                    updateExpirationConfiguration(config);
                }
            }
        }
    }

    @Override
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'READ')")
    public List<String> getDestinations() {
        // A null or empty stored string yields null, not an empty list.
        return parseDestinationString(destinationString);
    }

    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'READ')")
    public String getDestinationsString() {
        return destinationString;
    }

    @Override
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'WRITE')")
    public void setDestinations(List<String> list) {
        // ["a","b"] becomes "a;b;", with every entry followed by a semicolon.
        // parseDestinationString turns that back into [a, b].
        this.destinationString = formatDestinationString(list);
    }

    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'WRITE')")
    public void setDestinationsString(String str) {
        // Stored verbatim with no format check, so parsing happens only when read through
        // getDestinations.
        this.destinationString = str;
    }

    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'READ')")
    public String getMessageTemplate() {
        return messageTemplate;
    }

    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'WRITE')")
    public void setMessageTemplate(String str) {
        // A null or blank value restores the built-in default instead of storing an empty
        // template. The same holds for the subject setter below.
        if (str == null || str.trim().length() == 0) {
            this.messageTemplate = MESSAGE_TEMPLATE;
        } else {
            this.messageTemplate = str;
        }
    }

    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'READ')")
    public String getSubjectTemplate() {
        return subjectTemplate;
    }

    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'WRITE')")
    public void setSubjectTemplate(String str) {
        if (str == null || str.trim().length() == 0) {
            this.subjectTemplate = SUBJECT_TEMPLATE;
        } else {
            this.subjectTemplate = str;
        }
    }

    @Override
    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'READ')")
    public int getDaysToExpire() {
        return daysToExpire;
    }

    @Override
    @ManagedAttribute
    @PreAuthorize("hasDefaultPermission('Platform.System Expiration Configuration', 'WRITE')")
    public void setDaysToExpire(int daysToExpire) throws ExpirationConfigurationException {
        int oldValue = this.daysToExpire;
        // Zero or negative input falls back to 30. Example: old 45, new 60 changes only stored
        // configurations whose warning period was 45. With new -5 the period becomes 30, and
        // entries at 45 move to 30.
        if (daysToExpire <= 0) {
            this.daysToExpire = 30;
        } else {
            this.daysToExpire = daysToExpire;
        }

        if (initialized) {
            for (ExpirationConfiguration config : expirationConfigurationStore.listAll()) {
                if (config.getWarningPeriod() == oldValue) {
                    config.setWarningPeriod(this.daysToExpire);
                    updateExpirationConfiguration(config);
                }
            }
        }
    }

    @Override
    @ManagedOperation
    public void checkExpiration() throws ExpirationConfigurationException {

        if (log.isDebugEnabled()) {
            log.debug("Expiration check invoked at " + Calendar.getInstance().getTime().toString());
        }

        // Snapshot of the current global settings. Destinations may be null if none are set.
        ExpirationNotificationDefinition definition = getDefinition();
        
        // Integer.MAX_VALUE as the horizon, with removeOkay false for the license, so nothing is
        // dropped here by the global warning period. The dispatcher gets the full lists together
        // with every stored configuration.
        Collection<ExpirationInfo> lic = getLicExpirations(Integer.MAX_VALUE, false);
        Collection<ExpirationInfo> runtime = expirationRuntimeProvider.getRuntimeExpirationInfo(Integer.MAX_VALUE);

        ExpirationRecords records = notificationDispatcher.checkExpiration(definition, lic, runtime, listExpirationConfigurations());

        // A null result or two empty or null record lists means nothing is sent. Otherwise one
        // notice goes out, stamped with the current time.
        if (records != null) {
            if ((records.getLicenseRecords() != null && records.getLicenseRecords().size() > 0) ||
                (records.getRuntimeRecords() != null && records.getRuntimeRecords().size() > 0)) {
                notificationDispatcher.sendNotification(definition, new Date(), records);
            }
        }
    }

    @Override
    @SystemMethod
    public void checkExpirationAsSystem() throws ExpirationConfigurationException {
        // Runs the same check as checkExpiration, reached through a method marked @SystemMethod.
        checkExpiration();
    }

    @SystemMethod
    private ExpirationInfo collectExpirationDates(int daysToExpire, boolean removeOkey ) {
        ExpirationInfo expirationInfo = new ExpirationInfo("Expiration Information");

        // When removeOkey is true, removeOkay is applied to the whole modules node on top of the
        // per-module call in getLicExpirations. When it is false, the node is added unchanged.
        ExpirationInfo licenseExp = getModuleExpirationInfo(daysToExpire, removeOkey);
        if (removeOkey) {
            expirationInfo.add(licenseExp.removeOkay());
        } else {
            expirationInfo.add(licenseExp);
        }

        // The data node gets no removeOkay call here; the flag is handed to the runtime provider
        // instead.
        ExpirationInfo runtimeExp = getDataExpirationInfo(daysToExpire, removeOkey);
        expirationInfo.add(runtimeExp);

        // check is run on the root with the same horizon after both child nodes are attached.
        expirationInfo.check(daysToExpire);

        return expirationInfo;
    }
    
    private ExpirationInfo collectDataExpirations(int daysToExpire, boolean removeOkey) {
        ExpirationInfo expirationInfo = new ExpirationInfo("Expiration Information");

        ExpirationInfo runtimeExp = getDataExpirationInfo(daysToExpire, removeOkey);
        expirationInfo.add(runtimeExp);

        expirationInfo.check(daysToExpire);

        return expirationInfo;
    }
    
    private ExpirationInfo collectModuleExpirations(int daysToExpire, boolean removeOkey) {
        ExpirationInfo expirationInfo = new ExpirationInfo("Expiration Information");

        ExpirationInfo licenseExp = getModuleExpirationInfo(daysToExpire, removeOkey);
        if (removeOkey) {
            expirationInfo.add(licenseExp.removeOkay());
        } else {
            expirationInfo.add(licenseExp);
        }

        // Unlike the other two collectors, this one returns the root without calling check on it.
        return expirationInfo;
    }

    private Collection<ExpirationInfo> getLicExpirations(int daysToExpire, boolean removeOkay) {
        // A TreeSet orders modules by ExpirationInfo's natural ordering. Two modules that compare
        // as equal are kept only once.
        Set<ExpirationInfo> licenseExp = new TreeSet<ExpirationInfo>();

        License license = null;

        // If getLicense throws LicenseConfigurationException, license stays null and an empty set
        // is returned.
        try {
            license = licenseConfigProvider.getLicense();
        } catch (LicenseConfigurationException e) {
        }

        if (license != null) {
            for (Module module : license.getModules()) {

                // Builds a tree of module, feature and mode nodes. Only mode nodes receive dates,
                // and every node carries the same horizon.
                ExpirationInfo moduleInfo = new ExpirationInfo(module.getName(), null, daysToExpire);
                for (Feature feature : module.getFeatures()) {
                    ExpirationInfo featureInfo = new ExpirationInfo(feature.getName(), null, daysToExpire);
                    for (Mode mode : feature.getModes()) {
                        ExpirationInfo modeInfo = new ExpirationInfo(mode.getName(), null, daysToExpire);

                        // Each ExpirationRestriction overwrites the mode's date, so when a mode
                        // has several, the last one in iteration order wins. A mode with none
                        // keeps a null date but is still added.
                        for (Restriction restriction : mode.getRestrictions() ) {
                            if (restriction instanceof ExpirationRestriction) {
                                // The expiry is the start date plus the limit in whole days, with
                                // the limit cast to int. Example: a start on day 10 of the year
                                // with limit 30 gives day 40, and Calendar rolls over into the
                                // next year when needed.
                                Calendar exp = Calendar.getInstance();
                                exp.setTime(restriction.getStartDate());
                                exp.add(Calendar.DAY_OF_YEAR, (int) restriction.getLimit());

                                modeInfo.setDate(exp.getTime());
                                modeInfo.check(daysToExpire);
                            }
                        }
                        featureInfo.add(modeInfo);
                    }
                    moduleInfo.add(featureInfo);
                }

                // removeOkay may yield null, as the null check below allows, and such a module is
                // left out of the result.
                if (removeOkay) {
                    moduleInfo = moduleInfo.removeOkay();
                }
                if (moduleInfo != null) {
                    licenseExp.add(moduleInfo);
                }
            }
        }
        return licenseExp;
    }

    @Override
    @Transactional
    public void deleteExpirationConfiguration(ProductResourceIdentifier productResourceId) {
        expirationConfigurationStore.delete(productResourceId);
    }

    @Override
    @Transactional
    public void setExpirationConfiguration(ExpirationConfiguration expirationConfiguration) throws ExpirationConfigurationException {
        // Looks up the stored entry by id to choose between create and update.
        ExpirationConfiguration oldExpirationConfiguration = expirationConfigurationStore.get(expirationConfiguration.getId());
        if (oldExpirationConfiguration == null) {
            expirationConfigurationStore.create(expirationConfiguration);
        } else {
            expirationConfigurationStore.update(expirationConfiguration);
        }
    }

    @Override
    public ExpirationConfiguration getExpirationConfiguration(ProductResourceIdentifier productResourceId) throws ExpirationConfigurationException {
        // With nothing stored, a default is built from the current global flag and period. It is
        // returned without being saved.
        ExpirationConfiguration expirationConfiguration = expirationConfigurationStore.get(productResourceId);
        if (expirationConfiguration == null) {
            expirationConfiguration = new ExpirationConfiguration();
            expirationConfiguration.setId(productResourceId);
            expirationConfiguration.setSendNotification(getEnabled());
            expirationConfiguration.setWarningPeriod(getDaysToExpire());
        }

        return expirationConfiguration;
    }

    public ExpirationConfiguration getExpirationConfiguration(String product, String module, String resource) throws ExpirationConfigurationException {
        // Looks up by product, module and resource name. Unlike the id lookup, there is no
        // default: the store returns null when no row matches.
        return expirationConfigurationStore.get(product, module, resource);
    }

    @Override
    public Collection<ExpirationConfiguration> listExpirationConfigurations(String product, String module) throws ExpirationConfigurationException {
        return expirationConfigurationStore.listByProductAndModule(product, module);
    }

    @Override
    public Collection<ExpirationConfiguration> listExpirationConfigurations() throws ExpirationConfigurationException  {
        // The store copies the query results into a new ArrayList on each call.
        return expirationConfigurationStore.listAll();
    }

    @Transactional
    private void updateExpirationConfiguration(ExpirationConfiguration config) throws ExpirationConfigurationException {
        // Both setEnabled and setDaysToExpire call this once for each matching configuration.
        expirationConfigurationStore.update(config);
    }

    private ExpirationNotificationDefinition getDefinition() {
        // Copies the persisted fields into a new definition on each call, so the dispatcher never
        // sees later setter changes made during a check.
        ExpirationNotificationDefinition def = new ExpirationNotificationDefinition();
        def.setDaysToExpire(daysToExpire);
        def.setDestinations(getDestinations());
        def.setEnabled(enabled);
        def.setMessageTemplate(messageTemplate);
        def.setSubjectTemplate(subjectTemplate);
        return def;
    }

    private String formatDestinationString(List<String>destinations) {
        // Each entry is appended as its string form plus ";", so an empty list gives an empty
        // string. That string then reads back as null destinations.
        StringBuffer result = new StringBuffer();

        for (Object dist : destinations) {
            result.append(dist + ";");
        }

        return result.toString();
    }

    private List<String> parseDestinationString(String str) {
        List<String> destinations = null;

        if (str != null && str.length() > 0) {
            // String.split drops trailing empty strings, so "a;b;" gives [a, b], and ";" gives an
            // empty array, which leaves the result null.
            String[] dests = str.split(";");
            if (dests != null && dests.length > 0) {
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add or remove entries.
                destinations = Arrays.asList(dests);
            }
        }

        return destinations;
    }
}
