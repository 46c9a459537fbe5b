// Stand-in for the platform's SortException: a sort, or a change of its settings, failed.
package com.g1.dcg.stage.sort;

public class SortException extends Exception {

    private static final long serialVersionUID = 1L;

    public SortException(String message) {
        super(message);
    }
}
