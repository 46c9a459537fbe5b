/*
 * Applies license-key actions that add, replace, remove or save restrictions on one mode of a
 * License, changing the license object in place. Each public method checks the action's entity
 * type, reads the "module", "feature" and "mode" references from the action and resolves them
 * through getMode, which walks from license to module to feature to mode. Add and replace skip a
 * temporary restriction aimed at a permanent target, logging it instead of failing. Save picks
 * between add and replace by whether the mode already holds a restriction with the new one's type
 * name. Failures surface as LicenseKeyInstallException.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.Restriction;
import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for executing actions that modify Restriction entries
 * in a license.
 */
public class RestrictionActionHandler extends AbstractActionHandler {
	private static final Log log = LogFactory
	.getLog(RestrictionActionHandler.class);

	/**
	 * Handle adding a restriction to a mode.
	 */
	public void add(final Action action, final License license)
			throws LicenseKeyInstallException {
		try {
			final Object entity = action.getEntity();
			if (!(entity instanceof Restriction)) {
				throw new LicenseKeyInstallException("Invalid action entity in add restriction action: " + entity);
			}

			// Always create new ids for restrictions in license keys
			final Restriction newRestriction = (Restriction) entity;
			// The id is replaced before the mode is even resolved, so the action's restriction
			// carries the new id even when the add is later skipped or rejected.
			// RestrictionIDGenerator scans every restriction in the license and takes one past the
			// highest number after the first character: with R3 and R7 present the new id is R8,
			// and with none it is R1.
			final RestrictionIDGenerator restrictionIdGenerator = new RestrictionIDGenerator(license);
			newRestriction.setId(restrictionIdGenerator.newID());
			
			final String moduleRef = action.getReference("module");
			final String modeRef = action.getReference("mode");
			final String featureRef = action.getReference("feature");

			// Passing true makes any unresolved module, feature or mode an error instead of a null
			// result.
			Mode mode = getMode(license, moduleRef, featureRef, modeRef, "Add", true);

			try {
				// A temporary restriction arriving for a mode that is not temporary returns early
				// with an info log and leaves the mode unchanged; every other combination goes on
				// to the duplicate check.
				if (!isTemporary(mode) && isTemporary(newRestriction)) {
					log.info("Ignoring added restriction for mode [" + mode.getName() +"] since it appears to be a permanent license and an access key is being applied");
					return;
				}
			}
			catch (final Exception e) {
				throw new LicenseKeyInstallException("Unable to check for access key element", e);
			}

			final String typeName = newRestriction.getTypeName();
			// A mode is looked up by type name here, so a second add of the same type fails
			// instead of overwriting; save is the path that replaces.
			final Restriction existingRestriction = mode.getRestriction(typeName);

			if (existingRestriction != null) {
				throw new LicenseKeyInstallException("A restriction of type " + typeName
						+ " already exists in mode. " + mode.getName());
			}

			mode.addRestriction(newRestriction);
		}
		catch (final LicenseConfigurationException e) {
			throw new LicenseKeyInstallException("Error adding restriction: ", e);
		}
	}

	/**
	 * Find an existing restriction and replace it.
	 */
	public void replace(final Action action, final License license)
			throws LicenseKeyInstallException {
		try {
			final Object entity = action.getEntity();
			if (!(entity instanceof Restriction)) {
				throw new LicenseKeyInstallException(
						"Invalid action entity in replace restriction action: "
						+ entity);
			}

			final Restriction newRestriction = (Restriction) entity;
			final String moduleRef = action.getReference("module");
			final String modeRef = action.getReference("mode");
			final String featureRef = action.getReference("feature");

			final Mode mode = getMode(license, moduleRef, featureRef, modeRef, "Replace", true);

			// Lookup is by type name, not id, so the restriction matched is whichever one of that
			// type the mode holds.
			final Restriction existingRestriction = mode.getRestriction(newRestriction.getTypeName());

			if (existingRestriction == null) {
				throw new LicenseKeyInstallException("Restriction '"
						+ newRestriction.getId() + "\' does not exist here. Replace restriction failed.");
			}

			try {
				// Same rule as in add, but judged on the restriction being replaced rather than on
				// the mode.
				if (!isTemporary(existingRestriction) && isTemporary(newRestriction)) {
					log.info("Ignoring replaced restriction for mode [" + mode.getName() +"] since it appears to be a permanent license and an access key is being applied");
					return;
				}
			}
			catch (final Exception e) {
				throw new LicenseKeyInstallException("Unable to check for access key element", e);
			}

			// The numeric types must also agree; a mismatch aborts before any field of the
			// existing restriction changes.
			if (newRestriction.getType() != existingRestriction.getType()) {
				throw new LicenseKeyInstallException(
					"Cannot replace a restriction of type "
					+ existingRestriction.getTypeName() + " with one of type "
					+ newRestriction.getTypeName());
			}

			//If the new restriction is a usage restriction (type 1), apply any leftover
			//usages from the existing one into the new one.
			if (newRestriction.getType() == 1) {
				((UsageRestriction) newRestriction).increment(((UsageRestriction) existingRestriction).getUsages());
			}

			// The existing object is updated field by field instead of being swapped for the new
			// one, so it keeps its own id and its place in the mode.
			existingRestriction.setInfo(newRestriction.getInfo());
			existingRestriction.setStartDate(newRestriction.getStartDate());
			existingRestriction.setLimit(newRestriction.getLimit());
			existingRestriction.setRolloverDuration(newRestriction.getRolloverDuration());
			existingRestriction.setRolloverAmount(newRestriction.getRolloverAmount());
			existingRestriction.setWarningAmount(newRestriction.getWarningAmount());
			existingRestriction.setGraceAmount(newRestriction.getGraceAmount());
		}
		catch (final LicenseConfigurationException e) {
			throw new LicenseKeyInstallException("Error replacing restriction: ", e);
		}
	}

	/**
	 * Remove an existing restriction from a mode.
	 */
	public void remove(final Action action, final License license)
	throws LicenseKeyInstallException {
		try {

			final Object entity = action.getEntity();

			// Removal takes a RestrictionRef rather than a full Restriction, and both the lookup
			// and the removal below use the ref's type.
			if (!(entity instanceof RestrictionRef)) {
				throw new LicenseKeyInstallException("Invalid action entity in remove restriction action: " + entity);
			}

			final RestrictionRef restrictionRef = (RestrictionRef) entity;
			final String moduleRef = action.getReference("module");
			final String modeRef = action.getReference("mode");
			final String featureRef = action.getReference("feature");

			//If the restriction doesn't exist log a warning and continue
			final Mode mode = getMode(license, moduleRef, featureRef, modeRef, "Remove", false);
			// getMode was called with errors off, so a null mode here means a missing module,
			// feature or feature reference, which only logs a warning; a missing module or mode
			// reference still throws inside getMode.
			if (mode != null) {
				final Restriction restriction = mode.getRestriction(restrictionRef.getType());
				if (restriction != null) {
					mode.removeRestriction(restrictionRef.getType());
				}
				else {
					log.warn("Remove called on nonexistent restriction "
							+ restrictionRef.getType() + ". Key processing will continue.");
				}
			}
			else {
				log.warn("Remove called on nonexistent restriction " + restrictionRef.getType()
						+ ". Key processing will continue.");
			}
		}
		catch (final LicenseKeyInstallException e) {
			throw new LicenseKeyInstallException(e);
		}
	}

	/**
	 * Enable implementation is unnecessary for restrictions.
	 */
	public void enable(final Action action, final License license)
			throws LicenseKeyInstallException {
		//Nothing to do here.
	}

	/**
	 * Save either adds a new restriction or replaces an existing one with
	 * the same type.
	 */
	public void save(final Action action, final License license)
			throws LicenseKeyInstallException {
		final Object entity = action.getEntity();
		if (!(entity instanceof Restriction)) {
			throw new LicenseKeyInstallException(
					"Invalid action entity in save restriction action: "
					+ entity);
		}

		final Restriction newRestriction = (Restriction) entity;

		final String moduleRef = action.getReference("module");
		final String modeRef = action.getReference("mode");
		final String featureRef = action.getReference("feature");

		// Resolving here with errors on makes a bad reference fail before either branch runs; add
		// or replace then resolve the same mode again from the same action.
		final Mode mode = getMode(license, moduleRef, featureRef, modeRef, "Save", true);

		final String typeName = newRestriction.getTypeName();
		final Restriction existingRestriction = mode.getRestriction(typeName);

		//Add or replace if it already exists.
		if (existingRestriction == null) {
			// add and replace re-read the entity and references from this same action, so they
			// work on exactly what save checked.
			add(action, license);
		}
		else {
			replace(action, license);
		}
	}

	/**
	 * Find the mode that this restriction applies to.
	 *
	 * @param type the action name used in error messages
	 * @param throwException whether a missing module, feature or mode is an error;
	 *        if not, null is returned
	 * @return the referenced mode, or null if it was not found and no error is wanted
	 * @throws LicenseKeyInstallException if a reference is missing or cannot be resolved
	 */
	private Mode getMode(final License license, final String moduleRef,
			final String featureRef, final String modeRef, final String type, final boolean throwException) throws LicenseKeyInstallException {
		// A missing module reference is fatal even when throwException is false.
		if (moduleRef == null) {
			throw new LicenseKeyInstallException(
					"No module was referenced in the license key for this "
					+ "restriction. " + type + " restriction failed.");
		}

		final Module module = license.getModule(moduleRef);
		if (module == null) {
			if (throwException) {
				throw new LicenseKeyInstallException("Module '" + moduleRef
						+ "' does not exist in license. " + type + " restriction failed.");
			}
			return null;
		}

		if (featureRef == null) {
			if (throwException) {
				throw new LicenseKeyInstallException(
						"No feature was referenced in the license key for this "
						+ "restriction. " + type + " restriction failed.");
			}
			return null;
		}

		final Feature feature = module.getFeature(featureRef);
		if (feature == null) {
			if (throwException) {
				throw new LicenseKeyInstallException("Feature '" + featureRef
						+ "' does not exist in license. " + type + " restriction failed.");
			}
			return null;
		}

		// Like the module reference, a missing mode reference always throws, whereas a missing
		// feature reference yields null when errors are off.
		if (modeRef == null) {
			throw new LicenseKeyInstallException(
					"No mode was referenced in the license key for this "
					+ "restriction. " + type + " restriction failed.");
		}

		final Mode mode = feature.getMode(modeRef);
		if (mode == null) {
			if (throwException) {
				throw new LicenseKeyInstallException("Mode '" + modeRef
						+ "' does not exist in license. " + type + " restriction failed.");
			}
			return null;
		}
		return mode;
	}
}
