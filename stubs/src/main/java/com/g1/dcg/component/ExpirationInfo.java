// Stand-in for the platform's ExpirationInfo: a tree of named nodes where a node may carry an
// expiry date; checking a node rates its date, or an undated node by the worst of its children.
package com.g1.dcg.component;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ExpirationInfo implements Expirable, Comparable<ExpirationInfo>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final Comparator<String> NAME_ORDER = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

    private final String name;
    private Date date;
    private final int warningDays;
    private STATUS status = STATUS.OKAY;
    private final List<ExpirationInfo> children = new ArrayList<>();

    /** An undated node, usually a group of other nodes. */
    public ExpirationInfo(String name) {
        this(name, null, 0);
    }

    /**
     * @param name        the node's name
     * @param date        the expiry date, or null for none
     * @param warningDays the warning period that removeOkay checks with
     */
    public ExpirationInfo(String name, Date date, int warningDays) {
        this.name = name;
        this.date = copy(date);
        this.warningDays = warningDays;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return copy(date);
    }

    public void setDate(Date date) {
        this.date = copy(date);
    }

    /** Adds a child node; null is ignored. */
    public void add(ExpirationInfo child) {
        if (child != null) {
            children.add(child);
        }
    }

    /** The child nodes; an empty array when there are none. */
    public ExpirationInfo[] getExpirationInfo() {
        return children.toArray(new ExpirationInfo[0]);
    }

    /**
     * Whole days from now until the date; once it has passed, minus the whole days since, and at
     * least -1. 0 without a date.
     */
    public int getDaysToExpire() {
        if (date == null) {
            return 0;
        }
        long left = date.getTime() - System.currentTimeMillis();
        long days = left / DAY_MILLIS;
        if (left < 0 && days == 0) {
            days = -1;
        }
        return (int) days;
    }

    /**
     * Rates a dated node by its date, an undated one by the worst of its children; the children
     * are checked with the same period. The result is kept on the node.
     */
    @Override
    public STATUS check(int warningDays) {
        STATUS worst = STATUS.OKAY;
        for (ExpirationInfo child : children) {
            STATUS childStatus = child.check(warningDays);
            if (childStatus.compareTo(worst) > 0) {
                worst = childStatus;
            }
        }
        if (date != null) {
            long left = date.getTime() - System.currentTimeMillis();
            if (left < 0) {
                status = STATUS.EXPIRED;
            } else if (left <= warningDays * DAY_MILLIS) {
                status = STATUS.WARNING;
            } else {
                status = STATUS.OKAY;
            }
        } else {
            status = worst;
        }
        return status;
    }

    /**
     * Drops, through the whole tree, the nodes that are okay and have nothing left below them,
     * each checked with its own warning period.
     *
     * @return this node, or null when it is okay and has no children left
     */
    public ExpirationInfo removeOkay() {
        children.removeIf(child -> child.removeOkay() == null);
        check(warningDays);
        return status == STATUS.OKAY && children.isEmpty() ? null : this;
    }

    @Override
    public int compareTo(ExpirationInfo other) {
        int result = NAME_ORDER.compare(name, other.name);
        if (result == 0) {
            result = Comparator.nullsFirst(Comparator.<Long>naturalOrder()).compare(time(date), time(other.date));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExpirationInfo && compareTo((ExpirationInfo) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name == null ? null : name.toLowerCase(Locale.ROOT), date);
    }

    @Override
    public String toString() {
        String when = date == null ? "no date" : new SimpleDateFormat("yyyy-MM-dd").format(date);
        return name + " [" + when + ", " + status + "]";
    }

    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    private static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
