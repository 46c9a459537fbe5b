// Stand-in for the platform's graph query Length: how many edges a chain in a path pattern has.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

public final class Length implements Emitter {

    private static final Length ANY = new Length(null, null);

    private final Integer min;
    private final Integer max;

    private Length(Integer min, Integer max) {
        this.min = min;
        this.max = max;
    }

    /** One edge or more. */
    public static Length any() {
        return ANY;
    }

    /** From min to max edges, both included. */
    public static Length range(int min, int max) {
        return new Length(min, max);
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        builder.append('*');
        if (min != null) {
            builder.append(min).append("..").append(max);
        }
    }
}
