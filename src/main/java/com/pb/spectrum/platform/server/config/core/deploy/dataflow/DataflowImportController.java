/*
 * Holds dataflow files back until every stage they use is registered, then imports them through
 * the dataflow configuration manager and archives each file as imported or failed. Files arrive
 * through importDataflow(URL, ImportedDataflow) and are recorded as pending by name and URL; they
 * are processed at once after start, or later by initialize. Exposed dataflows become vertices of
 * a shared dependency graph with one edge per stage name they use, while other dataflows are
 * imported directly. Stage registration events mark vertices satisfied and retry their dependents,
 * and unregistration events detach and remove them.
 */
package com.pb.spectrum.platform.server.config.core.deploy.dataflow;

import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.ImportSupport;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.collections.distributed.DistributedAtomicReference;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.impl.ImportedDataflow;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorRegisteredEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorUnregisteredEvent;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Controller for importing Dataflow sets and maintaining import order for inter-dependent
 * Dataflows. External stages can be composed into and used within multiple dataflows and dataflows
 * can be composed into each other. If imported in the wrong order, dataflows composed of external
 * stages and dataflows could fail. This class provides the logic to import dataflows in such a way
 * that if a dataflow is dependent on other dataflows or stages it will not be imported until all its
 * dependencies are met.
 */
@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=DataflowImportController",
        description = "Controls dataflow imports.")
public class DataflowImportController implements EventListener<StageDescriptorEvent> {
    private static final Logger logger = LoggerFactory.getLogger(DataflowImportController.class);

    private DataflowConfigurationManager dataflowConfigManager;
    /**
     * The dependency graph is kept in this reference, not in a field; each method takes it with
     * lockAndGet and writes it back with putAndUnlock, so changes made while locked are stored.
     */
    private DistributedAtomicReference<DataflowImportDependencyGraph> graphReference;
    private ImportSupport importSupport = new ImportSupport("dataflow");
    /**
     * Dataflows waiting for import, keyed by dataflow name; archiveDataflow removes an entry after
     * each import attempt, whether it succeeded or failed.
     */
    private Map<String, DataflowToInstall> dataflowsToInstall = new HashMap<>();
    /**
     * URLs of pending files, used to ignore a second import request for the same file while it is
     * still pending.
     */
    private Set<URL> dataflowURLsToInstall = new HashSet<>();
    /**
     * Set by start and cleared by stop.
     */
    private boolean started;
    private static final UndeployedNodeMatchingStrategy UNDEPLOYED_STRATEGY = new UndeployedNodeMatchingStrategy();

    /**
     * Constructs a new instance of the DataflowImportController class.
     */
    DataflowImportController() {
    }

    public void setDataflowConfigurationManager(DataflowConfigurationManager configManager) {
        this.dataflowConfigManager = configManager;
    }

    public void setGraphReference(DistributedAtomicReference<DataflowImportDependencyGraph> graphReference) {
        this.graphReference = graphReference;
    }

    /**
     * Only registered and unregistered stage events reach handleEvent.
     */
    public void setEventDispatcher(ProductEventRuntimePublisher dispatcher) {
        dispatcher.registerListener(this, StageDescriptorRegisteredEvent.class);
        dispatcher.registerListener(this, StageDescriptorUnregisteredEvent.class);
    }

    /**
     * Sets the directory where dataflow files should be archived after they are successfully imported.
     *
     * @param dir The dataflow archive directory.
     */
    void setArchiveDir(File dir) {
        importSupport.setArchiveDir(dir);
    }

    /**
     * Sets the directory where incoming dataflow files are placed when they fail import.
     *
     * @param dir The failed dataflow import directory.
     */
    void setErrorDir(File dir) {
        importSupport.setErrorDir(dir);
    }

    /**
     * Starts the dataflow import controller. Sets the internal dependency graph immediately.
     */
    @SystemMethod
    public synchronized void start() {
        try {
            // A graph already stored in the reference is kept; a new empty graph is created only
            // when none exists yet.
            DataflowImportDependencyGraph graph = graphReference.lockAndGet();
            if (graph == null) {
                graph = new DataflowImportDependencyGraph();
            }
            graphReference.putAndUnlock(graph);
        } finally {
            // Releases the lock even when an exception skips putAndUnlock.
            graphReference.unlock();
        }
        started = true;
        logger.info("Started");
    }

    /**
     * Initializes this Dataflow import controller. Imports dataflows that are currently marked
     * for installation.
     */
    public void initialize() {
        try {
            DataflowImportDependencyGraph graph = graphReference.lockAndGet();
            // Iterates over a copy because an import attempt can remove entries from
            // dataflowsToInstall through archiveDataflow; iterating the live map would throw
            // ConcurrentModificationException.
            Set<DataflowToInstall> dataflows = new HashSet<>(dataflowsToInstall.values());
            for (DataflowToInstall df : dataflows) {
                try {
                    importDataflow(df.getDataflow(), graph);
                } catch (DeploymentException e) {
                    // One failing dataflow is logged and the loop goes on with the rest; the graph
                    // changes made so far are still written back.
                    logger.error("Unable to import dataflow: " + df.getDataflow().getName(), e);
                }
            }
            graphReference.putAndUnlock(graph);
        } finally {
            graphReference.unlock();
        }
    }

    /**
     * Stops the dataflow import manager.
     */
    public void stop() {
        started = false;
    }

    @ManagedAttribute(description = "Unsatisfied Dependencies")
    public List<String> getUnsatisfiedDependencies() {
        try {
            DataflowImportDependencyGraph graph = graphReference.lockAndGet();
            List<String> deps = new ArrayList<>();
            // Lists edges of dataflows still waiting to be installed whose target is missing or
            // not yet satisfied, formatted as "source->dependencyName".
            for (Dependency dependency : graph.incomingMatchedEdges(UNDEPLOYED_STRATEGY)) {
                String sourceName = graph.getVertexName(dependency.getSource());
                // Edges from dataflows that are already archived are left out.
                if (dataflowsToInstall.containsKey(sourceName)) {
                    deps.add(sourceName + "->" + dependency.getName());
                }
            }
            return deps;
        } finally {
            graphReference.unlock();
        }
    }

    /**
     * Allows deployable dataflow imports. If dataflow is marked as exposed then defer until
     * stages referenced by dataflow are registered.
     *
     * @param url            The url to the dataflow archive.
     * @param importedDataflow The imported dataflow.
     * @throws DeploymentException If the importedDataflow is null or its import fails.
     */
    synchronized void importDataflow(URL url, ImportedDataflow importedDataflow) throws DeploymentException {
        if (importedDataflow == null) {
            throw new DeploymentException("Must provide non-null dataflow");
        }

        // For the same URL while pending, the request is only logged. A dataflow with the same
        // name from another URL replaces the pending entry by name.
        if (dataflowURLsToInstall.contains(url)) {
            logger.debug("Attempt to install same dataflow twice at URL=" + url);
        } else {
            try {
                logger.debug("Importing dataflow " + importedDataflow.getName() + " from url " + url);
                DataflowImportDependencyGraph graph = graphReference.lockAndGet();
                this.dataflowsToInstall.put(importedDataflow.getName(), new DataflowToInstall(importedDataflow, url));
                this.dataflowURLsToInstall.add(url);
                // Before start, the dataflow is only recorded; initialize imports it later.
                if (started) {
                    importDataflow(importedDataflow, graph);
                }
                graphReference.putAndUnlock(graph);
            } finally {
                graphReference.unlock();
            }
        }
    }

    private void importDataflow(ImportedDataflow importedDataflow, DataflowImportDependencyGraph graph) throws DeploymentException {
        // Dataflows that are not exposed bypass the graph and are imported at once.
        if (!importedDataflow.isExposed()) {
            performInstall(importedDataflow);
        } else {
            // The vertex may already exist as a placeholder, created when another dataflow listed
            // this name as a dependency before it arrived.
            StageNode node = (StageNode) graph.getVertex(importedDataflow.getName());
            logger.info("start importing dataflow " + importedDataflow.getName());
            if (node == null) {
                node = new StageNode(importedDataflow.getName());
                graph.addVertex(importedDataflow.getName(), node);
            }
            node.setTarget(importedDataflow);

            // Outgoing edges are rebuilt from scratch, so a reimport replaces the previous
            // dependency set instead of adding to it.
            addVertexDependencies(node, getDependencies(importedDataflow.getDataflow()), graph);
            // Edges from other dataflows that still lack a usable target and carry this name are
            // pointed at this vertex.
            resolveUnsatisfiedDependencies(importedDataflow.getName(), node, graph);

            // Installs now if every direct dependency is satisfied, otherwise waits for a later
            // stage event.
            attemptInstall(node, graph);
        }
    }

    /**
     * How the controller should handle processing of stage metadata events.
     *
     * @param event The event to be handled.
     */
    @Override
    public synchronized void handleEvent(StageDescriptorEvent event) {
        try {
            DataflowImportDependencyGraph graph = graphReference.lockAndGet();
            if (event instanceof StageDescriptorRegisteredEvent) {
                StageMetadata metadata = event.getStageMetadata();
                logger.debug("Processing StageDescriptorRegisteredEvent for stage " + metadata.getName());
                // Reuses a placeholder vertex created by a dataflow that referenced this stage
                // before it was registered.
                StageNode node = (StageNode) graph.getVertex(metadata.getName());
                if (node == null) {
                    node = new StageNode(metadata.getName());
                    graph.addVertex(metadata.getName(), node);
                }
                node.setTarget(metadata);
                // This flag is what allDependenciesInstalled checks on each edge target; setting
                // it makes edges to this stage count as met.
                node.setDependencySatisfied(true);
                resolveUnsatisfiedDependencies(metadata.getName(), node, graph);
                // With StageMetadata as the target, this retries only the dataflows that depend on
                // the stage.
                attemptInstall(node, graph);
                logger.debug("Registered Stage: {}", metadata.getName());
            } else if (event instanceof StageDescriptorUnregisteredEvent) {
                StageDescriptorUnregisteredEvent unregisterEvent = (StageDescriptorUnregisteredEvent) event;
                handleUnregister(unregisterEvent.getStageMetadata().getName(), graph);
                logger.debug("Unregistered Stage: {}", unregisterEvent.getStageMetadata().getName());
            }
            graphReference.putAndUnlock(graph);
        } catch (DeploymentException e) {
            // The event callback cannot throw checked exceptions, so a DeploymentException is
            // wrapped; the finally block still unlocks.
            throw new RuntimeException(e);
        } finally {
            graphReference.unlock();
        }
    }

    private void handleUnregister(String name, DataflowImportDependencyGraph graph) {
        StageNode vertex = (StageNode) graph.getVertex(name);
        // Clearing each incoming edge's target makes it match UNDEPLOYED_STRATEGY, so the
        // dependent dataflows count as unsatisfied and a later registration of the same name
        // reattaches the edges.
        for (Dependency dependency : graph.incomingEdgesOf(vertex)) {
            dependency.setTarget(null);
        }
        graph.removeVertex(name);
    }

    private void attemptInstall(StageNode node, DataflowImportDependencyGraph graph) throws DeploymentException {
        attemptInstall(node.getTarget(), node, graph);
    }

    private void attemptInstall(Object obj, StageNode node, DataflowImportDependencyGraph graph) throws DeploymentException {
        logger.debug("Attempting install of {}", getName(node));
        // Only a dataflow target that is still pending and has all dependencies met is imported; a
        // successful import then retries its own dependents, so imports can cascade. A vertex with
        // neither kind of target falls through and does nothing.
        if (obj instanceof ImportedDataflow && isInstallable(node, graph)) {
            performInstall((ImportedDataflow) obj);
            attemptDependentInstalls(node, graph);
        } else if (obj instanceof ImportedDataflow) {
            logger.debug("Unable to install dataflow " + ((ImportedDataflow) obj).getName());
        } else if (obj instanceof StageMetadata) {
            logger.debug("Attempting installation of all references (if any) to stage " + ((StageMetadata) obj).getName());
            attemptDependentInstalls(node, graph);
        }
    }

    private void attemptDependentInstalls(StageNode node, DataflowImportDependencyGraph graph) {
        // Each incoming edge comes from a dataflow that uses this node. Example: dataflow A uses
        // stages S and T, and T is already registered; when S registers, this loop retries A, both
        // edges are satisfied and A is imported.
        for (Dependency incoming : graph.incomingEdgesOf(node)) {
            // A refused dataflow is archived by performInstall; the other dependents still get
            // their attempt.
            StageNode dependent = (StageNode) incoming.getSource();
            try {
                attemptInstall(dependent, graph);
            } catch (DeploymentException e) {
                // The exception itself is not logged here, and the loop continues with the next
                // dependent.
                logger.error("Unable to import dataflow: " + getName(dependent));
            }
        }
    }

    private void performInstall(ImportedDataflow dataflow) throws DeploymentException {
        try {
            // Any exception, including runtime ones, is caught: the file is archived as failed and
            // the error rethrown as a DeploymentException. On success or failure archiveDataflow
            // removes the pending entry, so isInstallable rejects the dataflow on later attempts.
            dataflowConfigManager.importDataflow(dataflow, true);
            archiveDataflow(dataflow, true, null);
        } catch (Exception e) {
            archiveDataflow(dataflow, false, e);
            throw new DeploymentException(e);
        }
    }

    private void addVertexDependencies(StageNode source, Set<String> dependencies, DataflowImportDependencyGraph graph) {
        graph.clearOutgoingEdges(source);
        for (String dependency : dependencies) {
            StageNode target = (StageNode) graph.getVertex(dependency);
            // A name not yet seen gets a placeholder vertex with no target, so the edge has an
            // endpoint until the stage or dataflow arrives.
            if (target == null) {
                target = new StageNode(dependency);
                graph.addVertex(dependency, target);
            }
            // The edge runs from the dependent dataflow to what it uses and is labelled with the
            // used name, which resolveUnsatisfiedDependencies matches on.
            graph.addDependency(dependency, source, target);
        }
    }

    private void resolveUnsatisfiedDependencies(String name, StageNode target, DataflowImportDependencyGraph graph) {
        // Only edges whose target is missing or not yet satisfied are considered, and those
        // labelled with this name are repointed to the given vertex.
        for (Dependency dependency : graph.incomingMatchedEdges(UNDEPLOYED_STRATEGY)) {
            if (dependency.getName().equals(name)) {
                dependency.setTarget(target);
            }
        }
    }

    private boolean isInstallable(StageNode node, DataflowImportDependencyGraph graph) {
        // Not interested in cyclic references while walking the graph
        Set<StageNode> traversedNodes = new HashSet<>();
        // A dataflow that is no longer pending, because it was already imported or failed, is
        // never imported again from the graph.
        if (dataflowsToInstall.get(node.getId()) == null) {
            logger.debug("{} not marked for installation.", getName(node));
            return false;
        }
        if (!allDependenciesInstalled(traversedNodes, node, graph)) {
            logger.debug("All dependencies not satisfied for {}", getName(node));
            return false;
        }
        return true;
    }

    /**
     * Checks only the node's direct outgoing edges, not their targets' own edges. The loop stops
     * at the first target that is missing or unsatisfied: with edges S satisfied, T unsatisfied,
     * then U, it checks S and T, returns false and never looks at U. A node already in
     * traversedNodes returns true; isInstallable passes a fresh set, so its node is always
     * checked.
     */
    private boolean allDependenciesInstalled(Set<StageNode> traversedNodes, StageNode node, DataflowImportDependencyGraph graph) {
        boolean allInstalled = true;
        if (!traversedNodes.contains(node)) {
            traversedNodes.add(node);
            List<Dependency> edges = graph.outgoingEdgesOf(node);
            // No outgoing edges means the node depends on nothing.
            if (edges.size() == 0) {
                return allInstalled;
            }
            Iterator iterator = edges.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                Dependency dependency = (Dependency) iterator.next();
                StageNode targetNode = (StageNode) dependency.getTarget();
                if (targetNode == null || !targetNode.isDependencySatisfied()) {
                    logger.debug("Dependency [{}] not satisfied for node {}", dependency.getName(), getName(node));
                    allInstalled = false;
                }
            } while (allInstalled);
        }
        return allInstalled;
    }

    private String getName(StageNode node) {
        if (node == null) {
            return null;
        }
        Object target = node.getTarget();
        // Falls back to the target's toString when it is neither a dataflow nor stage metadata.
        String name = target.toString();
        if (target instanceof ImportedDataflow) {
            name = ((ImportedDataflow) target).getName();
        } else if (target instanceof StageMetadata) {
            name = ((StageMetadata) target).getName();
        }
        return name;
    }

    private Set<String> getDependencies(DataflowVersionDefinition dataflow) {
        // Collects every stage name, recursing into child dataflow definitions; the set drops
        // repeats. Example: stages X and Y, where Y wraps a child dataflow with stages X and Z,
        // give {X, Y, Z}.
        Set<String> dependencies = new HashSet<>();
        for (DataflowStageDefinition stage : dataflow.getStages()) {
            dependencies.add(stage.getStageName());
            if (stage.getChildDataflowVersionDefinition() != null) {
                dependencies.addAll(getDependencies(stage.getChildDataflowVersionDefinition()));
            }
        }
        return dependencies;
    }

    private void archiveDataflow(ImportedDataflow dataflow, boolean success, Exception e) throws DeploymentException {
        // Removing the pending entry here is what ends a dataflow's pending state; an unknown name
        // is only logged and no file is moved.
        DataflowToInstall df = dataflowsToInstall.remove(dataflow.getName());
        if (df == null) {
            logger.error("Attempt to archive dataflow that is not marked for install");
        } else {
            URL url = df.getUrl();
            dataflowURLsToInstall.remove(url);
            // The file to archive is taken from the URL's file part.
            File dataflowFile = new File(url.getFile());
            if (success) {
                logger.info("Imported dataflow: " + dataflowFile.getName());
                importSupport.archiveSuccess(dataflowFile);
            } else {
                if (e != null) {
                    logger.error("Import dataflow failed: " + dataflowFile.getName(), e);
                } else {
                    logger.error("Import dataflow failed: " + dataflowFile.getName());
                }
                importSupport.archiveFailure(dataflowFile);
            }
        }
    }

    /**
     * Matches a missing node or one not marked satisfied; used to find edges that still need a
     * target.
     */
    private static class UndeployedNodeMatchingStrategy implements NodeMatchingStrategy {

        @Override
        public boolean matches(Object node) {
            StageNode stageNode = (StageNode) node;
            return stageNode == null || !stageNode.isDependencySatisfied();
        }
    }

    /**
     * Pairs a pending dataflow with the URL of its file, which archiveDataflow needs to move the
     * file and clear the URL set.
     */
    private static class DataflowToInstall {
        private ImportedDataflow dataflow;
        private URL url;

        public DataflowToInstall(ImportedDataflow dataflow, URL url) {
            this.dataflow = dataflow;
            this.url = url;
        }

        public ImportedDataflow getDataflow() {
            return dataflow;
        }

        public URL getUrl() {
            return url;
        }
    }
}
