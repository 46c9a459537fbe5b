package com.pb.spectrum.platform.server.config.core.processflow.persistence.persister.model;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * A file that process flow activities read or write, stored once by its absolute path, with the
 * file's name and the name of the activity input or output it was first seen at.
 */
@NodeEntity(name = "ActivityFileItem")
public class ActivityFileItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The absolute path is the stored key, so every activity input or output that points at the
     * same file shares this one node. fileName and name play no part in its identity.
     */
    @Id
    private String filePath;
    private String fileName;
    private String name;

    public ActivityFileItem() {
    }

    public ActivityFileItem(String filePath, String fileName, String name) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.name = name;
    }

    /** The absolute path of the file, which identifies the item. */
    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /** The name of the activity input or output the file was first seen at. */
    public String getName() {
        return name;
    }
}
