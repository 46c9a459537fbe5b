// Stand-in for the platform's Expirable: something with an expiry that can be checked against a
// warning period.
package com.g1.dcg.component;

public interface Expirable {

    /** How close something is to its expiry. */
    enum STATUS { OKAY, WARNING, EXPIRED }

    /**
     * Checks the expiry against a warning period.
     *
     * @param warningDays how many days before the expiry a warning is due
     * @return the status found
     */
    STATUS check(int warningDays);
}
