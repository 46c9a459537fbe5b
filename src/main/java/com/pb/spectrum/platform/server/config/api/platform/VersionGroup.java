package com.pb.spectrum.platform.server.config.api.platform;

import com.g1.dcg.component.VersionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of version details, such as those of the server, of the system it runs on, or of
 * its services.
 */
public class VersionGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Never null: both the constructor and the setter replace null with an empty list.
     */
    private List<VersionInfo> versionInfos = new ArrayList<>();

    /**
     * The name stays null, and the details start as an empty list.
     */
    public VersionGroup() {
    }

    /** The version details are kept as given; null gives none. */
    public VersionGroup(String name, List<VersionInfo> versionInfos) {
        this.name = name;
        // Goes through the setter so null becomes an empty list here too.
        setVersionInfos(versionInfos);
    }

    /** The title the group is shown under. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The version details, in order; an empty list when none are set. */
    public List<VersionInfo> getVersionInfos() {
        return versionInfos;
    }

    /** Sets the version details; null clears them. */
    public void setVersionInfos(List<VersionInfo> versionInfos) {
        this.versionInfos = versionInfos == null ? new ArrayList<>() : versionInfos;
    }
}
