package com.pb.spectrum.platform.server.config.api.license;

/**
 * Limits how many times a mode may be used; keeps the usages counted so far.
 */
public class UsageRestriction extends Restriction {

    private static final long serialVersionUID = 1L;

    /**
     * Returned by getType, as TYPE_NAME is by getTypeName, the name written in licence XML.
     */
    public static final int TYPE = 1;
    public static final String TYPE_NAME = "usage_restriction";

    private long usages;

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    public long getUsages() {
        return usages;
    }

    public void setUsages(long usages) {
        this.usages = usages;
    }

    /**
     * A negative count lowers the total, and zero leaves it unchanged.
     */
    public void increment(long count) {
        usages += count;
    }
}
