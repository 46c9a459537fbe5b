package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.Feature;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Module;
import com.pb.spectrum.platform.server.config.api.license.Restriction;

import java.util.TreeSet;

/**
 * The IDGenerator fills a simple role:  it offers the caller the ability to look at
 * what restriction ids are currently in use (the constructor handles this) then to
 * ask for a new, unused restriction id (the newID() method handles this)
 */
class RestrictionIDGenerator {
	/**
	 * A sorted list of restriction ids, one per restriction in the license file.
	 * The ids should be parseable to long.
	 */
	private final TreeSet<Long> usedIDList = new TreeSet<Long>(); // restriction ids that currently exist

	/** The prefix for the new id.  The entire id string will be the prefix + an integer */
	private static final String ID_PREFIX = "R";
	
	/** The first integer to be used if no restrictions are defined on the license. */
	private static final long INITIAL_ID = 1L;
	
	/**
	 * Construct a new "builder" for restriction IDs.
	 */
	public RestrictionIDGenerator(License license) {
		for (Module module : license.getModules()) {
			for (Feature feature : module.getFeatures()) {
				for (Mode mode : feature.getModes()) {
					for (Restriction restriction : mode.getRestrictions()) {
						// Ids must have a one-character prefix followed by digits. For example,
						// "R12" becomes 12, and any other form makes the constructor throw
						// NumberFormatException.
						usedIDList.add(new Long(restriction.getId().substring(1)));
					}
				}
			}
		}
	}
	
	/**
	 * Generate a new restriction id.
	 * The id will consist of a prefix ("R") and a one higher than the
	 * highest integer id currently found on a restriction.
	 * 
	 * @return the new restriction id
	 */
	public synchronized String newID() {
		// Ids are one above the highest in use, and gaps are not reused. With R1, R5 present this
		// returns R6.
		long newID = INITIAL_ID;
		if (!usedIDList.isEmpty()) {
			// if there are ids, get the highest value id and add one
			final Long id = usedIDList.last();
			newID = id + 1;
		}
		// remember that we created this id
		usedIDList.add(newID);
		return ID_PREFIX + newID;
	}
}
