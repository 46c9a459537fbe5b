/*
 * Adds, replaces, removes, enables or saves a feature inside the module named by the action's
 * "module" reference, with the base class's handle choosing the method from the action type. A
 * missing module or feature makes every method except remove throw; remove only logs a warning so
 * that key processing goes on. Save picks add or replace by whether the feature already exists.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies key actions on the features of the module an action references.
 */
public class FeatureActionHandler extends AbstractActionHandler {
    private static final Log log = LogFactory.getLog(FeatureActionHandler.class);

    public void add(Action action, License license) throws LicenseKeyInstallException {
        // The entity is checked before the module, so a wrong entity class is reported even when
        // the module is also missing.
        Feature feature = entity(action, Feature.class, "add feature");
        Module module = referencedModule(action, license, "Add feature");
        // Feature names must be unique within a module, so adding an existing name fails rather
        // than overwriting it.
        if (module.getFeature(feature.getName()) != null) {
            throw new LicenseKeyInstallException("Feature '" + feature.getName() + "' already exists in module " + module.getName());
        }
        module.addFeature(feature);
    }

    /**
     * Takes the new info and enabled flag; the feature keeps its modes.
     */
    public void replace(Action action, License license) throws LicenseKeyInstallException {
        Feature feature = entity(action, Feature.class, "replace feature");
        Feature existing = referencedModule(action, license, "Replace feature").getFeature(feature.getName());
        if (existing == null) {
            throw new LicenseKeyInstallException("Feature '" + feature.getName() + "' does not exist here. Replace feature failed.");
        }
        // Only the info and the enabled flag are copied; the existing feature object stays in the
        // module.
        existing.setInfo(feature.getInfo());
        existing.setEnabled(feature.isEnabled());
    }

    public void remove(Action action, License license) throws LicenseKeyInstallException {
        String name = entity(action, FeatureRef.class, "remove feature").getName();
        // String.valueOf turns a missing module reference into the text "null" rather than passing
        // null to getModule.
        Module module = license.getModule(String.valueOf(action.getReference("module")));
        // A missing module or feature is only logged, so removing a feature twice, or removing an
        // unknown one, does not stop the key.
        if (module == null || module.getFeature(name) == null) {
            log.warn("Remove called on nonexistent feature " + name + ". Key processing will continue.");
        } else {
            module.removeFeature(name);
        }
    }

    public void enable(Action action, License license) throws LicenseKeyInstallException {
        Object entity = action.getEntity();
        // Enable accepts either a full Feature or a FeatureRef; any other entity fails in
        // entity().
        String name = entity instanceof Feature ? ((Feature) entity).getName() : entity(action, FeatureRef.class, "enable feature").getName();
        Feature feature = referencedModule(action, license, "Enable feature").getFeature(name);
        if (feature == null) {
            throw new LicenseKeyInstallException("Feature '" + name + "' does not exist in license. Enable feature failed.");
        }
        // Only ever sets enabled to true; nothing in this handler disables a feature.
        feature.setEnabled(true);
    }

    public void save(Action action, License license) throws LicenseKeyInstallException {
        Feature feature = entity(action, Feature.class, "save feature");
        // For example, when feature "X" is absent from the module, save runs add; when it is
        // present, save runs replace, which keeps its modes. Either way, the entity and module
        // checks run again.
        if (referencedModule(action, license, "Save feature").getFeature(feature.getName()) == null) {
            add(action, license);
        } else {
            replace(action, license);
        }
    }
}
