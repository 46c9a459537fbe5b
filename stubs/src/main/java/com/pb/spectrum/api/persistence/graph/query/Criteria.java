// Stand-in for the platform's graph query Criteria: a path pattern of a MATCH, built vertex by
// edge by vertex from Criteria.match(alias, labels). Every element of a path writes the whole
// path, so the last one returned stands for it.
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.spi.Emitter;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;

import java.util.ArrayList;
import java.util.List;

public abstract class Criteria implements Emitter {

    private final List<Criteria> path;
    final String alias;

    Criteria(List<Criteria> path, String alias) {
        this.path = path;
        this.alias = alias;
        path.add(this);
    }

    /** A path that starts at a vertex with the labels; a null alias leaves the vertex unnamed. */
    public static VertexCriteria match(String alias, String... labels) {
        return new VertexCriteria(new ArrayList<>(), alias, labels);
    }

    List<Criteria> path() {
        return path;
    }

    @Override
    public void emit(StringBuilder builder, EmitterContext context) {
        for (Criteria element : path) {
            element.emitElement(builder, context);
        }
    }

    abstract void emitElement(StringBuilder builder, EmitterContext context);

    void emitName(StringBuilder builder, String[] names, String separator) {
        if (alias != null) {
            builder.append(Emitter.quote(alias));
        }
        for (int i = 0; i < names.length; i++) {
            builder.append(i == 0 ? ":" : separator).append(Emitter.quote(names[i]));
        }
    }
}
