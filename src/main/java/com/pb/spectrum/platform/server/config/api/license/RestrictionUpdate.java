package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.Date;

/**
 * A use of a restricted mode, reported by the runtime and applied to the restriction of that id.
 */
public class RestrictionUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Date lastUsedDate;

    /**
     * The id has no setter, so an update always targets the restriction it was made for.
     */
    public RestrictionUpdate(String id, Date lastUsedDate) {
        this.id = id;
        this.lastUsedDate = lastUsedDate;
    }

    public String getId() {
        return id;
    }

    public Date getLastUsedDate() {
        return lastUsedDate;
    }

    public void setLastUsedDate(Date lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }
}
