package com.pb.spectrum.platform.server.config.api.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A licence: its name, when it was made, and the licensed modules.
 */
public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Kept as text, as given; no date format is checked here.
     */
    private String creationDate;
    private final List<Module> modules = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void addModule(Module module) {
        modules.add(module);
    }

    /**
     * @return the module of that name, or null
     */
    public Module getModule(String name) {
        // Every module must have a name, or this throws NullPointerException; a null name asked
        // for matches nothing.
        return modules.stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }

    public void removeModule(String name) {
        // Removes every module of that name, not only the first.
        modules.removeIf(m -> m.getName().equals(name));
    }

    /**
     * @return the first feature of that name in any module, or null
     */
    public Feature getFeature(String name) {
        // Modules are searched in list order, so when two modules hold a feature of that name, the
        // earlier module's feature is returned.
        for (Module module : modules) {
            Feature feature = module.getFeature(name);
            if (feature != null) {
                return feature;
            }
        }
        return null;
    }
}
