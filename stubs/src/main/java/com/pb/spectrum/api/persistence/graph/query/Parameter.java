// Stand-in for the platform's graph query Parameter: a named argument of a procedure call.
package com.pb.spectrum.api.persistence.graph.query;

public final class Parameter {

    final String name;
    final Object value;

    private Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static Parameter eq(String name, Object value) {
        return new Parameter(name, value);
    }
}
