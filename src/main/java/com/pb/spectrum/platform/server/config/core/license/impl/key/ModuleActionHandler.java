package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies key actions on the modules of a licence.
 */
public class ModuleActionHandler extends AbstractActionHandler {
    private static final Log log = LogFactory.getLog(ModuleActionHandler.class);

    public void add(Action action, License license) throws LicenseKeyInstallException {
        Module module = entity(action, Module.class, "add module");
        if (license.getModule(module.getName()) != null) {
            throw new LicenseKeyInstallException("Module '" + module.getName() + "' already exists in license.");
        }
        license.addModule(module);
    }

    /**
     * Takes the new info; the module keeps its features.
     */
    public void replace(Action action, License license) throws LicenseKeyInstallException {
        Module module = entity(action, Module.class, "replace module");
        Module existing = license.getModule(module.getName());
        if (existing == null) {
            throw new LicenseKeyInstallException("Module '" + module.getName() + "' does not exist here. Replace module failed.");
        }
        existing.setInfo(module.getInfo());
    }

    public void remove(Action action, License license) throws LicenseKeyInstallException {
        String name = entity(action, ModuleRef.class, "remove module").getName();
        if (license.getModule(name) == null) {
            log.warn("Remove called on nonexistent module " + name + ". Key processing will continue.");
        }
        license.removeModule(name);
    }

    /**
     * Enables every feature of the module.
     */
    public void enable(Action action, License license) throws LicenseKeyInstallException {
        Object entity = action.getEntity();
        String name = entity instanceof Module ? ((Module) entity).getName() : entity(action, ModuleRef.class, "enable module").getName();
        Module module = license.getModule(name);
        if (module == null) {
            throw new LicenseKeyInstallException("Module '" + name + "' does not exist in license. Enable module failed.");
        }
        for (Feature feature : module.getFeatures()) {
            feature.setEnabled(true);
        }
    }

    public void save(Action action, License license) throws LicenseKeyInstallException {
        Module module = entity(action, Module.class, "save module");
        if (license.getModule(module.getName()) == null) {
            add(action, license);
        } else {
            replace(action, license);
        }
    }
}
