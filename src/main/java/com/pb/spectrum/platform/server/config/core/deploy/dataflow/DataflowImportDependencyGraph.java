/*
 * Keeps a directed graph of serializable vertices stored by name, with named Dependency edges kept
 * in a set. Edges hold the vertex objects themselves, and every edge query compares vertices by
 * identity (==), not equals. replaceVertex moves incoming edges onto the new object and drops the
 * old vertex's outgoing edges. removeVertex drops every edge that touches the removed vertex. Edge
 * lookups scan the whole edge set, so each call costs time in proportion to the number of edges.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DataflowImportDependencyGraph implements Serializable
{
    /**
     * Names are unique keys, but only addVertex refuses a name that is already present.
     */
    private Map<String, Serializable> vertices = new HashMap<String, Serializable>();
    /**
     * Dependency does not override equals or hashCode, so two addDependency calls with the same
     * name and ends produce two separate edges.
     */
    private Set<Dependency> edges = new HashSet<Dependency>();

    void addVertex(String name, Serializable vertex)
    {
        if (this.containsVertex(name))
        {
            // Duplicate names are rejected here; replaceVertex is the way to overwrite an existing
            // name.
            throw new RuntimeException("Vertex already exists");
        }
        
        this.vertices.put(name, vertex);
    }    
    
    void replaceVertex(String name, Serializable vertex)
    {
        // If the name was absent, the vertex is simply added and no edges change.
        Serializable previousVertex = this.vertices.put(name, vertex);
        if (previousVertex != null)
        {
            // Edges that pointed at the old object are re-pointed at the new one, so vertices that
            // depend on it stay connected.
            for (Dependency dependency : this.incomingEdgesOf(previousVertex))
            {
                dependency.setTarget(vertex);
            }
            
            // The new vertex starts with no outgoing edges; the caller must add them again.
            this.edges.removeAll(this.outgoingEdgesOf(previousVertex));
        }
    }

    Object getVertex(String name)
    {
        return this.vertices.get(name);
    }

    /**
     * Reverse lookup by identity that returns null when the object is not stored; if one object is
     * stored under two names, the result depends on HashMap iteration order.
     */
    String getVertexName(Object vertex)
    {
        String name = null;
        for (String vertexName: vertices.keySet()) 
        {
            Object currentVertex = this.vertices.get(vertexName);
            if (currentVertex == vertex)
            {
                name = vertexName;
                break;
            }
        }
        return name;
    }
    
    void removeVertex(String name)
    {
        Object vertex = this.vertices.remove(name);
        if (vertex != null)
        {
            // incomingEdgesOf and outgoingEdgesOf return new lists, so removing their contents
            // from the set does not disturb any iteration.
            this.edges.removeAll(this.incomingEdgesOf(vertex));
            this.edges.removeAll(this.outgoingEdgesOf(vertex));
        }
    }

    private boolean containsVertex(String name)
    {
        return this.vertices.containsKey(name);
    }

    void addDependency(String name, Serializable source, Serializable target)
    {
        // Neither end is checked against the stored vertices; edges may refer to objects that were
        // never added.
        this.edges.add(new Dependency(name, source, target));
    }
    
    void clearOutgoingEdges(Object vertex)
    {
        // Iterates over a copied list, so removing from the edge set inside the loop cannot raise
        // ConcurrentModificationException.
        for (Dependency dep : this.outgoingEdgesOf(vertex)) {
            this.edges.remove(dep);
        }
    }
    
    List<Dependency> incomingEdgesOf(Object vertex)
    {
        List<Dependency> list = new ArrayList<Dependency>();
        for (Dependency dependency : this.edges)
        {
            if (dependency.getTarget() == vertex)
            {
                list.add(dependency);                
            }
        }
        return list;
    }
    
    List<Dependency> incomingMatchedEdges(NodeMatchingStrategy matchingStrategy)
    {
        List<Dependency> list = new ArrayList<Dependency>();
        for (Dependency dependency : this.edges)
        {
            // Selection is by the edge's target only; the source is ignored.
            if (matchingStrategy.matches(dependency.getTarget()))
            {
                list.add(dependency);                
            }
        }
        return list;
    }
    
    List<Dependency> outgoingEdgesOf(Object vertex)
    {
        List<Dependency> list = new ArrayList<Dependency>();
        for (Dependency dependency : this.edges)
        {
            if (dependency.getSource() == vertex)
            {
                list.add(dependency);                
            }
        }
        return list;
    }

}
