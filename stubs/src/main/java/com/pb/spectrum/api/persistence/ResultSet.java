// Stand-in for the platform's persistence ResultSet: the rows of an executed query.
package com.pb.spectrum.api.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultSet<T> implements Iterable<T> {

    private final List<T> rows;

    ResultSet(List<T> rows) {
        this.rows = rows;
    }

    /** @return the rows in a list the caller may change */
    public List<T> asList() {
        return new ArrayList<>(rows);
    }

    /** @return the first row, or null when there is none */
    public T getOne() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Iterator<T> iterator() {
        return rows.iterator();
    }
}
