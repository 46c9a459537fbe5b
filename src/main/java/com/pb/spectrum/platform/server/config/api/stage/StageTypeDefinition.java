package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

/**
 * The stored definition of a stage type, by name: the id of its stage vertex, whether it shows in
 * the palette, and whether a module deploys it rather than an exposed dataflow making it.
 */
@NodeEntity(name = "Stage")
public class StageTypeDefinition {

    @Id
    private String name;

    /**
     * Stored under the property id but not the key, which is the name. No constructor sets it, so
     * it stays null until setId.
     */
    @Property(name = "id")
    private String id;

    @Property(name = "paletteItem")
    private boolean paletteItem;

    @Property(name = "component")
    private boolean component;

    /**
     * Leaves every field unset: null name and id, and false for both flags.
     */
    public StageTypeDefinition() {
    }

    /**
     * @param component true for a stage type a module deploys, false for one made by exposing a
     *        dataflow
     */
    public StageTypeDefinition(String name, boolean paletteItem, boolean component) {
        this.name = name;
        this.paletteItem = paletteItem;
        this.component = component;
    }

    public String getName() {
        return name;
    }

    /** The id of the stage vertex; null until the definition is first saved. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPaletteItem() {
        return paletteItem;
    }

    public boolean isComponent() {
        return component;
    }
}
