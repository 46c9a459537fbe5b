package com.pb.spectrum.platform.server.config.api.license;

import java.util.Date;

/**
 * Usages of a mode with a usage restriction, to be added to its count.
 */
public class UsageRestrictionUpdate extends RestrictionUpdate {

    private static final long serialVersionUID = 1L;

    private long count;

    public UsageRestrictionUpdate(String id, Date lastUsedDate, long count) {
        super(id, lastUsedDate);
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    /**
     * Merges further usages into this update, so several uses can be reported as one.
     */
    public void incrementCount(long count) {
        this.count += count;
    }
}
