/*
 * Snapshots one version's descriptor: who created it and when, and whether and by whom it was
 * exposed. compareTo delegates to one shared static comparator, so every sort of these entries
 * uses the same order.
 */
package com.pb.spectrum.platform.server.config.core.versioning;

import com.pb.spectrum.platform.server.config.core.versioning.impl.VersionDescriptor;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * One entry of a flow's version history. Entries sort newest first by creation date, those
 * without a date last, and then by version id.
 */
public class VersionHistory implements Serializable, Comparable<VersionHistory> {

    private static final long serialVersionUID = 1L;

    /**
     * For example, an entry created later sorts before one created earlier, and one with no date
     * comes after both. Two entries with equal dates and ids v1 and v2 sort as v1 then v2. A null
     * id sorts after any id.
     */
    private static final Comparator<VersionHistory> ORDER = Comparator
            .comparing(VersionHistory::getCreatedDate, Comparator.nullsLast(Comparator.reverseOrder()))
            .thenComparing(VersionHistory::getVersionId, Comparator.nullsLast(Comparator.naturalOrder()));

    private String versionId;
    private String versionName;
    private String versionComment;
    private String createdBy;
    private Date createdDate;
    private boolean exposed;
    private String exposedBy;
    private Date exposedDate;

    /**
     * Leaves every field null or false, so such an entry sorts after every dated entry.
     */
    public VersionHistory() {
    }

    /**
     * The descriptor must not be null, because its getters are called straight away.
     */
    public VersionHistory(VersionDescriptor descriptor) {
        this.versionId = descriptor.getId();
        this.versionName = descriptor.getVersionName();
        this.versionComment = descriptor.getVersionComment();
        this.createdBy = descriptor.getCreatedBy();
        this.createdDate = descriptor.getCreatedDate();
        this.exposed = descriptor.isExposed();
        this.exposedBy = descriptor.getExposedBy();
        this.exposedDate = descriptor.getExposedDate();
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public boolean isExposed() {
        return exposed;
    }

    public String getExposedBy() {
        return exposedBy;
    }

    public Date getExposedDate() {
        return exposedDate;
    }

    /**
     * Returns a negative number when this entry is newer, so Collections.sort lists the newest
     * first.
     */
    @Override
    public int compareTo(VersionHistory other) {
        return ORDER.compare(this, other);
    }
}
