/*
 * Holds one exposure record: the exposure id, who exposed the entity, when it was exposed, and the
 * Version it points to. It is a Serializable bean. The id can only be set through the
 * four-argument constructor, while the other three fields also have setters.
 */
package com.pb.spectrum.platform.server.config.core.exposure;

import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class Exposure implements Serializable {
	private String exposureId;
	private String exposedBy;
	private Date exposedDate;
	private Version version;

	/**
	 * Leaves every field null, and because exposureId has no setter, it then stays null.
	 */
	public Exposure() {
	}

	public Exposure(String exposureId, String exposedBy, Date exposedDate,
			Version version) {
		this.exposureId = exposureId;
		this.exposedBy = exposedBy;
		this.exposedDate = exposedDate;
		this.version = version;
	}

	public String getExposureId() {
		return exposureId;
	}

	public String getExposedBy() {
		return exposedBy;
	}

	public void setExposedBy(String exposedBy) {
		this.exposedBy = exposedBy;
	}

	public Date getExposedDate() {
		return exposedDate;
	}

	public void setExposedDate(Date exposedDate) {
		this.exposedDate = exposedDate;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
}
