// Stand-in for the platform's graph query Property: a property value a matched vertex must have.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

public final class Property implements Emitter {

    private final String name;
    private final Object value;

    private Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static Property eq(String name, Object value) {
        return new Property(name, value);
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        builder.append(Emitter.quote(name)).append(": ").append(context.parameter(value));
    }
}
