// Stand-in for the platform's persistence Query: a statement ready to run on the store.
package com.pb.spectrum.api.persistence;

import java.util.function.Supplier;

public class Query<T> implements AutoCloseable {

    private final Supplier<ResultSet<T>> execution;

    Query(Supplier<ResultSet<T>> execution) {
        this.execution = execution;
    }

    public ResultSet<T> execute() {
        return execution.get();
    }

    /** Nothing is held open between runs. */
    @Override
    public void close() {
    }
}
