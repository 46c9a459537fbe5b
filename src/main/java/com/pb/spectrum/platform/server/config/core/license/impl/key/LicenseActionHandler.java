/*
 * Changes the licence's own name and creation date. Add and replace both go through save, remove
 * always fails, and enable does nothing.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;

/**
 * Applies key actions on the licence itself: its name and creation date.
 */
public class LicenseActionHandler extends AbstractActionHandler {

    public void add(Action action, License license) throws LicenseKeyInstallException {
        save(action, license);
    }

    public void replace(Action action, License license) throws LicenseKeyInstallException {
        save(action, license);
    }

    public void remove(Action action, License license) throws LicenseKeyInstallException {
        // Always throws, so handle fails for any remove action aimed at the licence.
        throw new LicenseKeyInstallException("A license key cannot remove the license.");
    }

    public void enable(Action action, License license) {
        // Nothing to enable on the licence itself.
    }

    public void save(Action action, License license) throws LicenseKeyInstallException {
        // The entity must itself be a License; only its name and creation date are copied onto the
        // installed licence, and nothing else is taken from it.
        License info = entity(action, License.class, "save license");
        license.setName(info.getName());
        license.setCreationDate(info.getCreationDate());
    }
}
