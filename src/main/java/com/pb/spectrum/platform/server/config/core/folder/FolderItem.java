package com.pb.spectrum.platform.server.config.core.folder;

import javax.xml.bind.annotation.XmlType;

/**
 * A folder entry that stands for an item, such as a flow, of a type and with a key.
 */
@XmlType(name = "FolderItem")
public class FolderItem extends Folder {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are plain strings that nothing here checks, and both stay null until set.
     */
    private String type;
    private String key;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
