/*
 * Holds one filter expression as text; two filters are equal, and hash alike, exactly when their
 * expressions are equal, with null matching null.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.Objects;

/**
 * A filter on an event type of a notification, held as an expression.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filterExpression;

    public Filter() {
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(filterExpression, ((Filter) o).filterExpression);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null expression; EventType compares and hashes its filter
        // lists, so it relies on these two staying consistent.
        return Objects.hashCode(filterExpression);
    }
}
