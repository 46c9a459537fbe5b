// Stand-in for the platform's graph query Length: how many edges a chain in a path pattern has.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

public final class Length implements Emitter {

    private static final Length ANY = new Length();

    private Length() {
    }

    /** One edge or more. */
    public static Length any() {
        return ANY;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        builder.append('*');
    }
}
