/*
 * Maps a named, browsable server folder to a stored node whose id the persistence layer generates;
 * only the path can change after construction.
 */
package com.pb.spectrum.platform.server.config.api.system;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * A folder of the server's file system under which users may browse, by a unique name.
 */
@NodeEntity(name = "RootDirectory")
public class RootDirectory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in by the persistence layer, as autoGenerate asks; the constructors never set it.
     */
    @Id(autoGenerate = true)
    private String id;
    private String name;
    private String path;

    public RootDirectory() {
    }

    public RootDirectory(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Shows name and path, such as "data (/srv/data)", leaving out the id.
     */
    @Override
    public String toString() {
        return name + " (" + path + ")";
    }
}
