/*
 * Holds the whole folder tree as one persisted entity. Its id defaults to ROOT_FOLDERS, the same
 * key the manager uses for its cache entry. An unnamed rootFolder owns the top-level list, and
 * every lookup starts from that folder's items rather than from rootFolder itself. The recursive
 * searches walk depth-first, check each folder before its descendants and return the first match
 * or null.
 */
package com.pb.spectrum.platform.server.config.core.folder.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.core.folder.Folder;
import com.pb.spectrum.platform.server.config.core.folder.FolderItem;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@NodeEntity(name = "Folders")
@XmlType(name = "PersistentDataflow")
public class PersistentFolders implements Serializable {

    public static final String ROOT_FOLDERS = "rootFolders";

    /**
     * Defaults to the constant, so every new instance maps to the single cache and storage key.
     */
    @Id
    private String id = ROOT_FOLDERS;

    /**
     * Container whose items are the top-level folders. Its own id and label are never matched by
     * the searches.
     */
    @Property(name = "rootFolder")
    private Folder rootFolder = new Folder();

    public PersistentFolders() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Folder> getRootFolders() {
        return rootFolder.getItems();
    }

    public void setRootFolder(Folder rootFolder) {
        this.rootFolder = rootFolder;
    }

    public void addItem(Folder folder) {
        rootFolder.addItem(folder);
    }

    /**
     * Moves folder: it removes the folder from its current parent, or from the root list when it
     * sits at top level, and adds it under parentId, or at top level when parentId is null.
     */
    public void updateItem(String parentId, Folder folder) {
        Folder existingParentFolder = findParent(folder.getID());
        if (existingParentFolder != null) {
            existingParentFolder.removeItem(folder);
        } else {
            rootFolder.removeItem(folder);
        }
        if (parentId != null) {
            Folder newParentFolder = findById(parentId);
            newParentFolder.addItem(folder);
        } else {
            rootFolder.addItem(folder);
        }
    }

    /**
     * Returns false when no folder has this id. Otherwise it removes the folder from the folder
     * that directly contains it, or from the root list when none does.
     */
    public boolean removeItem(String folderId) {
        Folder folder = findById(folderId);
        if (folder == null) {
            return false;
        }
        // The search starts from the top-level list, so it only finds nested parents. It returns
        // null for a top-level folder, which is then removed from the root list.
        Folder parentFolder = findParent(folderId, rootFolder.getItems());
        if (parentFolder != null) {
            return parentFolder.removeItem(folder) != null;
        } else {
            return rootFolder.getItems().remove(folder);
        }
    }

    public Folder findByPath(List<String> folderPath) {
        List<Folder> rootFolders = getRootFolders();
        return findByPath(folderPath, rootFolders, 0);
    }

    public Folder findById(String id) {
        return findById(id, rootFolder.getItems());
    }

    /**
     * Returns null both for a top-level folder and for an id that is nowhere in the tree.
     */
    public Folder findParent(String id) {
        if (!isChild(id, rootFolder.getItems())) {
            return findParent(id, rootFolder.getItems());
        } else {
            return null;
        }
    }

    /**
     * Null or empty key or type returns null before any search.
     */
    public Folder findDataflowFolderByKey(String key, String type) {

        if (key == null || key.isEmpty() || type == null || type.isEmpty()) {
            return null;
        }
        return findDataflowFolderByKey(key, type, rootFolder.getItems());
    }

    /**
     * Returns the first FolderItem whose type and key both equal the arguments. Plain folders are
     * not matched but are searched into.
     */
    private Folder findDataflowFolderByKey(String key, String type, List<Folder> folders) {
        for (Folder folder : folders) {
            if (folder instanceof FolderItem
                    && type.equals(((FolderItem) folder).getType())
                    && key.equals(((FolderItem) folder).getKey())) {
                return folder;
            }

            Folder dataflowFolder = findDataflowFolderByKey(key, type, folder.getItems());
            if (dataflowFolder != null) {
                return dataflowFolder;
            }
        }

        return null;
    }

    private Folder findParent(String id, List<Folder> folders) {
        for (Folder folder : folders) {
            if (isChild(id, folder.getItems())) {
                return folder;
            }
            Folder parentFolder = findParent(id, folder.getItems());
            if (parentFolder != null) {
                return parentFolder;
            }
        }
        return null;
    }

    /**
     * Checks only the direct items of the list, not deeper levels.
     */
    private boolean isChild(String id, List<Folder> folders) {
        for (Folder folder : folders) {
            if (folder.getID().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private Folder findById(String id, List<Folder> folders) {
        for (Folder folder : folders) {
            if (folder.getID().equals(id)) {
                return folder;
            }
            Folder childFolder = findById(id, folder.getItems());
            if (childFolder != null) {
                return childFolder;
            }
        }
        return null;
    }

    /**
     * Matches folderPath.get(level) against labels at this depth and descends one level per
     * element. Example: ["A","B"] matches A at top level, then B among A's items. At the last
     * element, a FolderItem with a non-null type is skipped, and the search continues with later
     * siblings and with other folders also labelled A.
     */
    private Folder findByPath(List<String> folderPath, List<Folder> rootFolders, int level) {
        if (folderPath == null || level >= folderPath.size()) {
            return null;
        }
        String folderName = folderPath.get(level);
        if (rootFolders != null) {
            for (Folder folder : rootFolders) {
                if (folder.getLabel().equals(folderName)) {
                    if (level == folderPath.size() - 1) {
                        if (folder instanceof FolderItem && ((FolderItem) folder).getType() != null) {
                            continue;
                        } else {
                            return folder;
                        }
                    }
                    Folder targetFolder = findByPath(folderPath, folder.getItems(), level + 1);
                    if (targetFolder != null) {
                        return targetFolder;
                    }
                }
            }
        }
        return null;
    }

}
