package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies key actions on the modes of the feature an action references.
 */
public class ModeActionHandler extends AbstractActionHandler {
    private static final Log log = LogFactory.getLog(ModeActionHandler.class);

    public void add(Action action, License license) throws LicenseKeyInstallException {
        Mode mode = entity(action, Mode.class, "add mode");
        Feature feature = referencedFeature(action, license, "Add mode");
        if (feature.getMode(mode.getName()) != null) {
            throw new LicenseKeyInstallException("Mode '" + mode.getName() + "' already exists in feature " + feature.getName());
        }
        feature.addMode(mode);
    }

    /**
     * Takes the new info; the mode keeps its restrictions. A temporary mode from an access key does
     * not replace a permanent one.
     */
    public void replace(Action action, License license) throws LicenseKeyInstallException {
        Mode mode = entity(action, Mode.class, "replace mode");
        Mode existing = referencedFeature(action, license, "Replace mode").getMode(mode.getName());
        if (existing == null) {
            throw new LicenseKeyInstallException("Mode '" + mode.getName() + "' does not exist here. Replace mode failed.");
        }
        if (!isTemporary(existing) && isTemporary(mode)) {
            log.info("Ignoring replaced mode [" + mode.getName() + "] since it appears to be a permanent license and an access key is being applied");
            return;
        }
        existing.setInfo(mode.getInfo());
    }

    public void remove(Action action, License license) throws LicenseKeyInstallException {
        String name = entity(action, ModeRef.class, "remove mode").getName();
        Feature feature;
        try {
            feature = referencedFeature(action, license, "Remove mode");
        } catch (LicenseKeyInstallException e) {
            feature = null;
        }
        if (feature == null || feature.getMode(name) == null) {
            log.warn("Remove called on nonexistent mode " + name + ". Key processing will continue.");
        } else {
            feature.removeMode(name);
        }
    }

    public void enable(Action action, License license) {
        // Modes have no enabled state.
    }

    public void save(Action action, License license) throws LicenseKeyInstallException {
        Mode mode = entity(action, Mode.class, "save mode");
        if (referencedFeature(action, license, "Save mode").getMode(mode.getName()) == null) {
            add(action, license);
        } else {
            replace(action, license);
        }
    }
}
