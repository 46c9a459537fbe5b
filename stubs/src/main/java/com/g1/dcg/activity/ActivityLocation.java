// Stand-in for the platform's ActivityLocation: a named input or output of a process flow activity
// and the data source it is bound to.
package com.g1.dcg.activity;

public interface ActivityLocation {

    String getName();

    /** The data source the input or output is bound to; null when it is bound to none. */
    Object getLocation();
}
