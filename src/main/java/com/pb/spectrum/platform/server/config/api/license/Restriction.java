/*
 * Holds the shared state of a licence restriction as a serializable bean: an id, the info text,
 * start and last-applied dates, and five long amounts. Each is reached through a plain getter and
 * setter. Subclasses such as UsageRestriction add their own counters and supply the type number
 * and type name. Nothing here validates the values or relates them to one another.
 */
package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.Date;

/**
 * A limit on a mode of a feature, counted from its start date; info is an XML text.
 */
public abstract class Restriction implements Serializable {

    /**
     * Java serialization checks this value, so changing it stops earlier serialized restrictions
     * from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key a RestrictionUpdate carries to reach this restriction; nothing here checks that it
     * is set or unique.
     */
    private String id;
    private String info;
    private Date startDate;
    private Date lastAppliedDate;
    /**
     * The five amounts start at 0 and accept any long, negatives included, with no unit or bound
     * enforced here.
     */
    private long limit;
    private long rolloverDuration;
    private long rolloverAmount;
    private long warningAmount;
    private long graceAmount;

    /**
     * @return the number of the restriction's type
     */
    public abstract int getType();

    /**
     * @return the name of the restriction's type, as written in licence XML
     */
    public abstract String getTypeName();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getLastAppliedDate() {
        return lastAppliedDate;
    }

    public void setLastAppliedDate(Date lastAppliedDate) {
        this.lastAppliedDate = lastAppliedDate;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public long getRolloverDuration() {
        return rolloverDuration;
    }

    public void setRolloverDuration(long rolloverDuration) {
        this.rolloverDuration = rolloverDuration;
    }

    public long getRolloverAmount() {
        return rolloverAmount;
    }

    public void setRolloverAmount(long rolloverAmount) {
        this.rolloverAmount = rolloverAmount;
    }

    public long getWarningAmount() {
        return warningAmount;
    }

    public void setWarningAmount(long warningAmount) {
        this.warningAmount = warningAmount;
    }

    public long getGraceAmount() {
        return graceAmount;
    }

    public void setGraceAmount(long graceAmount) {
        this.graceAmount = graceAmount;
    }
}
