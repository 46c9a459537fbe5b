package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.Restriction;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.MarshallerBase;

/**
 * Applies the actions of a licence key to one kind of licence entity.
 */
public abstract class AbstractActionHandler {

    /** The info element that marks an entity as coming from a temporary access key. */
    static final String ACCESS_KEY_ELEMENT = "access_key";

    public abstract void add(Action action, License license) throws LicenseKeyInstallException;

    public abstract void replace(Action action, License license) throws LicenseKeyInstallException;

    public abstract void remove(Action action, License license) throws LicenseKeyInstallException;

    public abstract void enable(Action action, License license) throws LicenseKeyInstallException;

    public abstract void save(Action action, License license) throws LicenseKeyInstallException;

    /**
     * Runs the method named by the action's type.
     */
    public void handle(Action action, License license) throws LicenseKeyInstallException {
        // String.valueOf turns a null type into "null". That falls to the default case instead of
        // throwing from the switch on a null string.
        String type = String.valueOf(action.getType());
        switch (type) {
            case "add":
                add(action, license);
                break;
            case "replace":
                replace(action, license);
                break;
            case "remove":
                remove(action, license);
                break;
            case "enable":
                enable(action, license);
                break;
            case "save":
                save(action, license);
                break;
            // Type names are matched exactly, including case; any other type is rejected, with the
            // type named in the message.
            default:
                throw new LicenseKeyInstallException("Unknown action type in license key: " + type);
        }
    }

    /**
     * @return whether the mode's info carries the access key element
     */
    protected boolean isTemporary(Mode mode) {
        return hasAccessKey(mode.getInfo());
    }

    /**
     * @return whether the restriction's info carries the access key element
     */
    protected boolean isTemporary(Restriction restriction) {
        return hasAccessKey(restriction.getInfo());
    }

    private static boolean hasAccessKey(String info) {
        // A null info means not temporary. Otherwise an access_key element anywhere in the parsed
        // info counts, at any depth.
        return info != null
                && MarshallerBase.createDocument(info).getElementsByTagName(ACCESS_KEY_ELEMENT).getLength() > 0;
    }

    /**
     * @return the module the action references
     * @throws LicenseKeyInstallException when there is none of that name
     */
    protected Module referencedModule(Action action, License license, String type) throws LicenseKeyInstallException {
        String moduleRef = action.getReference("module");
        // A missing module reference is treated like an unknown module, so the message names it as
        // 'null'.
        Module module = moduleRef == null ? null : license.getModule(moduleRef);
        if (module == null) {
            throw new LicenseKeyInstallException("Module '" + moduleRef + "' does not exist in license. " + type + " failed.");
        }
        return module;
    }

    /**
     * @return the feature the action references
     * @throws LicenseKeyInstallException when there is none of that name in the referenced module
     */
    protected Feature referencedFeature(Action action, License license, String type) throws LicenseKeyInstallException {
        String featureRef = action.getReference("feature");
        // The module is looked up only when a feature is named. An unknown module then fails with
        // the module message, not the feature one.
        Feature feature = featureRef == null ? null : referencedModule(action, license, type).getFeature(featureRef);
        if (feature == null) {
            throw new LicenseKeyInstallException("Feature '" + featureRef + "' does not exist in license. " + type + " failed.");
        }
        return feature;
    }

    /**
     * @return the action's entity
     * @throws LicenseKeyInstallException when it is not of the expected class
     */
    protected <T> T entity(Action action, Class<T> type, String actionName) throws LicenseKeyInstallException {
        Object entity = action.getEntity();
        // isInstance is false for null, so an action with no entity is rejected here too.
        if (!type.isInstance(entity)) {
            throw new LicenseKeyInstallException("Invalid action entity in " + actionName + " action: " + entity);
        }
        // The check above guarantees that this cast cannot fail.
        return type.cast(entity);
    }
}
