// Part of the stand-in for the platform's graph store: the procedure spectrum.metadata.query
// behind impact analysis and lineage. It runs the given query for the root vertex and walks the
// graph from it: head transitions from the root alone, tail and intra-entity transitions from
// every vertex the walk reaches. A transition is a whole path, "A-[type]->B<-[type2]-C"; its
// vertices join the result and the walk goes on from its last one. A path is not taken where the
// walk up to its end would end in an excluded transition. The walk stops at maxNodeCount
// vertices. The one row holds the root, as a Vertex that leads only over the walked edges, and
// maxReached.
package com.pb.spectrum.api.persistence.graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Result;
import org.neo4j.graphdb.Transaction;

final class MetadataQuery {

    private record Step(boolean outgoing, String type, String label) {
    }

    /** A transition: the label it starts at and its steps. */
    private record Path(String start, List<Step> steps) {

        /** Parses "A-[type]->B" (outgoing) and "A<-[type]-B" (incoming), hop after hop. */
        static Path parse(String text) {
            String[] parts = text.split("-\\[|\\]-");
            List<Step> steps = new ArrayList<>();
            for (int i = 1; i + 1 < parts.length; i += 2) {
                steps.add(new Step(parts[i + 1].startsWith(">"), parts[i], strip(parts[i + 1])));
            }
            return new Path(strip(parts[0]), steps);
        }

        private static String strip(String label) {
            return label.replaceFirst("^>", "").replaceFirst("<$", "");
        }
    }

    private final Map<Node, List<Relationship>> reached = new LinkedHashMap<>();
    private final Set<String> edges = new HashSet<>();
    private final long maxNodeCount;
    private boolean maxReached;

    private MetadataQuery(Node root, long maxNodeCount) {
        this.maxNodeCount = maxNodeCount > 0 ? maxNodeCount : Long.MAX_VALUE;
        reached.put(root, List.of());
        maxReached = reached.size() >= this.maxNodeCount;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> run(Graph graph, Transaction tx, Map<String, Object> arguments) {
        String rootAlias = (String) arguments.get("rootAlias");
        Result found = tx.execute((String) arguments.get("query"), (Map<String, Object>) arguments.get("parameters"));
        Node root = found.hasNext() ? (Node) found.next().get(rootAlias) : null;
        Map<String, Object> row = new HashMap<>();
        row.put(rootAlias, null);
        row.put("maxReached", false);
        if (root == null) {
            return List.of(row);
        }
        MetadataQuery walk = new MetadataQuery(root, ((Number) arguments.get("maxNodeCount")).longValue());
        Deque<Node> queue = new ArrayDeque<>(List.of(root));
        queue.addAll(walk.follow(root, paths(arguments, "includeHeadTransitions"),
                paths(arguments, "excludeHeadTransitions")));
        List<Path> tails = paths(arguments, "includeTailTransitions");
        tails.addAll(paths(arguments, "intraEntityTransitions"));
        List<Path> excludedTails = paths(arguments, "excludeTailTransitions");
        while (!queue.isEmpty() && !walk.maxReached) {
            queue.addAll(walk.follow(queue.poll(), tails, excludedTails));
        }
        row.put(rootAlias, new Vertex(graph, root, walk.edges));
        row.put("maxReached", walk.maxReached);
        return List.of(row);
    }

    private static List<Path> paths(Map<String, Object> arguments, String name) {
        List<Path> paths = new ArrayList<>();
        Object transitions = arguments.get(name);
        if (transitions != null) {
            for (Object transition : (Collection<?>) transitions) {
                Path path = Path.parse(transition.toString());
                if (!path.steps().isEmpty()) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /** Takes every path that starts at the node and is not excluded; returns the vertices new at their ends. */
    private List<Node> follow(Node node, List<Path> paths, List<Path> excluded) {
        List<Node> ends = new ArrayList<>();
        for (Path path : paths) {
            if (!node.hasLabel(Label.label(path.start()))) {
                continue;
            }
            List<List<Relationship>> walks = new ArrayList<>();
            walks(node, path.steps(), new ArrayDeque<>(), walks);
            for (List<Relationship> walk : walks) {
                List<Relationship> trail = new ArrayList<>(reached.get(node));
                trail.addAll(walk);
                if (excluded.stream().anyMatch(e -> endsWith(trail, e))) {
                    continue;
                }
                Node at = node;
                for (int i = 0; i < walk.size(); i++) {
                    Node next = walk.get(i).getOtherNode(at);
                    if (!reached.containsKey(next)) {
                        if (reached.size() >= maxNodeCount) {
                            maxReached = true;
                            return ends;
                        }
                        reached.put(next, List.copyOf(trail.subList(0, trail.size() - walk.size() + i + 1)));
                        if (i == walk.size() - 1) {
                            ends.add(next);
                        }
                    }
                    edges.add(walk.get(i).getElementId());
                    at = next;
                }
            }
        }
        maxReached |= reached.size() >= maxNodeCount;
        return ends;
    }

    /** Each way to take the steps from the node, as its edges. */
    private static void walks(Node node, List<Step> steps, Deque<Relationship> walked, List<List<Relationship>> walks) {
        if (walked.size() == steps.size()) {
            walks.add(new ArrayList<>(walked));
            return;
        }
        Step step = steps.get(walked.size());
        for (Relationship edge : node.getRelationships(direction(step), RelationshipType.withName(step.type()))) {
            Node next = edge.getOtherNode(node);
            if (next.hasLabel(Label.label(step.label()))) {
                walked.addLast(edge);
                walks(next, steps, walked, walks);
                walked.removeLast();
            }
        }
    }

    /** Whether the trail, from the root on, ends in the path. */
    private boolean endsWith(List<Relationship> trail, Path path) {
        int offset = trail.size() - path.steps().size();
        if (offset < 0) {
            return false;
        }
        Node at = reached.keySet().iterator().next();
        for (int i = 0; i < offset; i++) {
            at = trail.get(i).getOtherNode(at);
        }
        if (!at.hasLabel(Label.label(path.start()))) {
            return false;
        }
        for (Step step : path.steps()) {
            Relationship edge = trail.get(offset++);
            Node next = edge.getOtherNode(at);
            if (!edge.isType(RelationshipType.withName(step.type()))
                    || !(step.outgoing() ? edge.getStartNode() : edge.getEndNode()).equals(at)
                    || !next.hasLabel(Label.label(step.label()))) {
                return false;
            }
            at = next;
        }
        return true;
    }

    private static org.neo4j.graphdb.Direction direction(Step step) {
        return step.outgoing() ? org.neo4j.graphdb.Direction.OUTGOING : org.neo4j.graphdb.Direction.INCOMING;
    }
}
