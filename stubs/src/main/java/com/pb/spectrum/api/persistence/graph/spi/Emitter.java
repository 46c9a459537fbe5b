// Stand-in for the platform's graph query Emitter: a part of a graph statement that writes itself
// as Cypher text, its values as parameters of the context.
package com.pb.spectrum.api.persistence.graph.spi;

@FunctionalInterface
public interface Emitter {

    void emit(StringBuilder builder, EmitterContext context);

    /** A label, edge type, alias or property name as a quoted Cypher name. */
    static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
