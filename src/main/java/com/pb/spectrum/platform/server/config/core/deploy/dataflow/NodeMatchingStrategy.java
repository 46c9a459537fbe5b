/*
 * Predicate on graph vertices, used to pick edges by their target.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

public interface NodeMatchingStrategy 
{
    boolean matches(Object node);
}
