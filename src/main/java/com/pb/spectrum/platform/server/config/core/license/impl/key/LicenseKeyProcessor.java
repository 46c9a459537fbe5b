package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the actions of a verified licence key to a licence, in order, each through the handler
 * of its entity's element.
 */
public class LicenseKeyProcessor {

    private final Map<String, AbstractActionHandler> handlers = new HashMap<>();

    public LicenseKeyProcessor() {
        AbstractActionHandler modules = new ModuleActionHandler();
        AbstractActionHandler features = new FeatureActionHandler();
        AbstractActionHandler modes = new ModeActionHandler();
        AbstractActionHandler restrictions = new RestrictionActionHandler();
        handlers.put("license", new LicenseActionHandler());
        handlers.put("module", modules);
        handlers.put("module_ref", modules);
        handlers.put("feature", features);
        handlers.put("feature_ref", features);
        handlers.put("mode", modes);
        handlers.put("mode_ref", modes);
        handlers.put(UsageRestriction.TYPE_NAME, restrictions);
        handlers.put(ExpirationRestriction.TYPE_NAME, restrictions);
        handlers.put("restriction_ref", restrictions);
    }

    /**
     * Changes the licence in place; on an error the caller discards it.
     */
    public void process(LicenseKey licenseKey, License license) throws LicenseKeyInstallException {
        for (Action action : licenseKey.getActions()) {
            AbstractActionHandler handler = handlers.get(action.getEntityType());
            if (handler == null) {
                throw new LicenseKeyInstallException("No handler for license key entity: " + action.getEntityType());
            }
            handler.handle(action, license);
        }
    }
}
