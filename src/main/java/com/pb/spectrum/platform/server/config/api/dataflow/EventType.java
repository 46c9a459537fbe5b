package com.pb.spectrum.platform.server.config.api.dataflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An event a notification is sent for, by name, and the filters that narrow it.
 */
public class EventType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<Filter> filters = new ArrayList<>();

    public EventType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The filters; an empty list when none are set. */
    public List<Filter> getFilters() {
        return filters;
    }

    /** Sets the filters; null clears them. */
    public void setFilters(List<Filter> filters) {
        this.filters = filters == null ? new ArrayList<>() : filters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventType other = (EventType) o;
        // Filter lists compare in order, so the same filters in another order make a different
        // event type.
        return Objects.equals(name, other.name) && Objects.equals(filters, other.filters);
    }

    @Override
    public int hashCode() {
        // Hashes the mutable filter list; adding a filter to an event type already in a hash set
        // makes it unfindable there.
        return Objects.hash(name, filters);
    }
}
