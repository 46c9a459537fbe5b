/*
 * A mutable, serializable holder for report settings, compared by value. The no-argument
 * constructor leaves every field at its Java default: false, null and 0. The six-argument one sets
 * everything except the dataflow id, so a caller that wants the configuration tied to a dataflow
 * must call setDataflowDefinitionId afterwards. equals and hashCode both read all seven fields, so
 * any setter call changes how an instance compares and hashes.
 */
package com.pb.spectrum.platform.server.config.api.report;

import java.io.Serializable;
import java.util.Objects;

/**
 * How the reports of a dataflow are kept: the default output format, whether a snapshot is stored
 * with them, and whether and where they are archived.
 */
public class ReportConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is null for a configuration built with the six-argument constructor. It takes part in
     * equality, so two configurations with the same settings but different dataflow ids are
     * unequal, and a configuration with a null id is unequal to one that has an id.
     */
    private String dataflowDefinitionId;
    private String defaultOutputFormat;
    private boolean storeSnapshot;
    private boolean archiveReport;
    private String archivePath;
    private boolean archiveOverwriteExisting;
    /**
     * The bitmask is compared as a whole int, so two configurations that differ in any single bit
     * are unequal. It is 0 until set.
     */
    private int archiveOutputFilenameTemplateBitmask;

    public ReportConfiguration() {
    }

    /** A configuration that belongs to no dataflow, such as the system-wide one. */
    public ReportConfiguration(boolean storeSnapshot, boolean archiveReport, boolean archiveOverwriteExisting,
            String defaultOutputFormat, int archiveOutputFilenameTemplateBitmask, String archivePath) {
        // The parameter order is not the field order: the three booleans come first, then the
        // format, the bitmask and the path. The three booleans sit side by side, so a call that
        // swaps them still compiles.
        this.storeSnapshot = storeSnapshot;
        this.archiveReport = archiveReport;
        this.archiveOverwriteExisting = archiveOverwriteExisting;
        this.defaultOutputFormat = defaultOutputFormat;
        this.archiveOutputFilenameTemplateBitmask = archiveOutputFilenameTemplateBitmask;
        this.archivePath = archivePath;
    }

    /** The name of the dataflow this configuration belongs to. */
    public String getDataflowDefinitionId() {
        return dataflowDefinitionId;
    }

    public void setDataflowDefinitionId(String dataflowDefinitionId) {
        this.dataflowDefinitionId = dataflowDefinitionId;
    }

    public String getDefaultOutputFormat() {
        return defaultOutputFormat;
    }

    public void setDefaultOutputFormat(String defaultOutputFormat) {
        this.defaultOutputFormat = defaultOutputFormat;
    }

    public boolean getStoreSnapshot() {
        return storeSnapshot;
    }

    public void setStoreSnapshot(boolean storeSnapshot) {
        this.storeSnapshot = storeSnapshot;
    }

    public boolean getArchiveReport() {
        return archiveReport;
    }

    public void setArchiveReport(boolean archiveReport) {
        this.archiveReport = archiveReport;
    }

    public String getArchivePath() {
        return archivePath;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    public boolean getArchiveOverwriteExisting() {
        return archiveOverwriteExisting;
    }

    public void setArchiveOverwriteExisting(boolean archiveOverwriteExisting) {
        this.archiveOverwriteExisting = archiveOverwriteExisting;
    }

    /** Which parts go into the name of an archived report file, as bits. */
    public int getArchiveOutputFilenameTemplateBitmask() {
        return archiveOutputFilenameTemplateBitmask;
    }

    public void setArchiveOutputFilenameTemplateBitmask(int archiveOutputFilenameTemplateBitmask) {
        this.archiveOutputFilenameTemplateBitmask = archiveOutputFilenameTemplateBitmask;
    }

    /**
     * This requires the exact same class, so an instance of a subclass never equals a plain
     * ReportConfiguration, even with the same field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReportConfiguration other = (ReportConfiguration) o;
        // The primitive fields are compared first. The three strings go through Objects.equals, so
        // two null values count as equal.
        return storeSnapshot == other.storeSnapshot && archiveReport == other.archiveReport
                && archiveOverwriteExisting == other.archiveOverwriteExisting
                && archiveOutputFilenameTemplateBitmask == other.archiveOutputFilenameTemplateBitmask
                && Objects.equals(dataflowDefinitionId, other.dataflowDefinitionId)
                && Objects.equals(defaultOutputFormat, other.defaultOutputFormat)
                && Objects.equals(archivePath, other.archivePath);
    }

    /**
     * This hashes the same seven fields that equals compares, which keeps the two consistent; a
     * field added to one must be added to the other. Mutating an instance while it sits in a
     * hash-based set or map leaves it stored under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(dataflowDefinitionId, defaultOutputFormat, storeSnapshot, archiveReport, archivePath,
                archiveOverwriteExisting, archiveOutputFilenameTemplateBitmask);
    }
}
