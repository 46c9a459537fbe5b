/*
 * Serializable graph vertex whose target is null and whose dependency flag is false until the
 * setters are called; only the id is fixed at construction.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import java.io.Serializable;

/**
 * StageNode wraps a target with an ID and dependency status.
 */
public class StageNode implements Serializable
{
    private String id;
    private Serializable target;
    /**
     * Starts false and changes only through setDependencySatisfied.
     */
    private boolean dependencySatisfied;
    
    StageNode(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returned as Object even though only Serializable values can be stored.
     */
    public Object getTarget() {
        return this.target;
    }

    public void setTarget(Serializable target)
    {
        this.target = target;
    }

    boolean isDependencySatisfied() {
        return this.dependencySatisfied;
    }

    void setDependencySatisfied(boolean dependencySatisfied) {
        this.dependencySatisfied = dependencySatisfied;
    }

    @Override
    public String toString()
    {
        // The id is not included in the output.
        return "StageNode [target=" + target + ", dependencySatisfied=" + dependencySatisfied
                + "]";
    }
}
