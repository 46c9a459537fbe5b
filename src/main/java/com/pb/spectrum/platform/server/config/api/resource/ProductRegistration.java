package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A product that manages resources, with its label and the modules it has registered, one per
 * module name.
 */
public class ProductRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    /**
     * Copy-on-write: getModule and toString read a snapshot and never fail while modules are added
     * or removed.
     */
    private List<ProductModuleRegistration> modules = new CopyOnWriteArrayList<>();

    public ProductRegistration() {
    }

    public ProductRegistration(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The modules, in the order first registered; an empty list when none are. */
    public List<ProductModuleRegistration> getModules() {
        return modules;
    }

    /** Sets the modules; null clears them. */
    public void setModules(List<ProductModuleRegistration> modules) {
        this.modules = modules == null ? new CopyOnWriteArrayList<>() : new CopyOnWriteArrayList<>(modules);
    }

    /** Adds the module, or replaces the one of the same name in its place. */
    public synchronized void addModule(ProductModuleRegistration module) {
        // Synchronized, so two adds of the same name cannot both miss the search and both append;
        // the copy-on-write list alone does not make the search and the add one step.
        for (int i = 0; i < modules.size(); i++) {
            // Throws NullPointerException when a stored module has a null name; a new module with
            // a null name is never matched and so is appended.
            if (modules.get(i).getName().equals(module.getName())) {
                modules.set(i, module);
                return;
            }
        }
        modules.add(module);
    }

    /** Removes the module of that name; nothing happens when there is none. */
    public synchronized void removeModule(String moduleName) {
        modules.removeIf(m -> m.getName().equals(moduleName));
    }

    /** The module of that name; null when there is none. */
    public ProductModuleRegistration getModule(String moduleName) {
        // Not synchronized, since the copy-on-write list gives it a consistent snapshot.
        return modules.stream().filter(m -> m.getName().equals(moduleName)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return "ProductRegistration{name=" + name + ", label=" + label + ", modules=" + modules + '}';
    }
}
