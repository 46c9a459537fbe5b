/*
 * Edge object of the dependency graph whose source is fixed and whose target can be replaced, so
 * the graph can re-point edges when a vertex changes. Because equals and hashCode are not
 * overridden, edges are equal only to themselves.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import java.io.Serializable;

/**
 * Dependency is a named edge from a source vertex to a target vertex.
 */
class Dependency implements Serializable
{
    private String name;
    private Serializable source;
    private Serializable target;
    
    public String getName() {
        return name;
    }

    Dependency(String name, Serializable source, Serializable target)
    {
        this.name = name;
        this.source = source;
        this.target = target;
    }

    public Serializable getSource()
    {
        return this.source;
    }
    
    public Serializable getTarget()
    {
        return this.target;
    }

    /**
     * Called by the graph's replaceVertex to re-point incoming edges.
     */
    public void setTarget(Serializable target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // Only the name is shown; the source and target are omitted.
        return this.name;
    }
}
