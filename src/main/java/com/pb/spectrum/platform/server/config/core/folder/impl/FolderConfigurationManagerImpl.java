/*
 * Manages a tree of folders and folder items that is stored as one PersistentFolders entity in an
 * entity cache under the key PersistentFolders.ROOT_FOLDERS. Each public operation calls load(),
 * which locks that cache entry and fetches it, and creates and stores an empty tree when the entry
 * is absent. Mutating operations edit the tree in place, write it back with put and record an
 * audit event, and every one releases the lock in a finally block. addFolders builds a missing
 * path one level at a time through createFolder and addFolder. start registers the
 * PersistentFolders type with the entity manager.
 */
package com.pb.spectrum.platform.server.config.core.folder.impl;

import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.audit.log.LogEvent;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.config.api.folder.FolderConfigurationException;
import com.pb.spectrum.platform.server.config.core.folder.Folder;
import com.pb.spectrum.platform.server.config.core.folder.FolderConfigurationManager;
import com.pb.spectrum.platform.server.config.core.folder.FolderException;
import com.pb.spectrum.platform.server.config.core.folder.FolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This service provides default implementation of FolderConfigurationManager.
 *
 */
public class FolderConfigurationManagerImpl implements FolderConfigurationManager {

    private static final Log log = LogFactory.getLog(FolderConfigurationManager.class);

    /**
     * Default object type for audit events. rename, move and delete replace it with the concrete
     * class name once the folder has been found.
     */
    private static final String OBJECT_TYPE = "Folder";

    /** Characters not allowed in folder names */
    private static final String INVALID_FOLDER_NAME_CHARS = "\\/:*?<>|";

    /**
     * Holds a single entry, keyed by ROOT_FOLDERS, that contains the whole tree. lockAndGet and
     * unlock on this key serialize access to it.
     */
    private EntityCache<String, PersistentFolders> folderCache;

    private EntityManager entityManager;

    private AuditLogger auditLogger;

    public void setFolderCache(EntityCache<String, PersistentFolders> folderCache) {
        this.folderCache = folderCache;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setAuditLogger(AuditLogger auditLogger) {
        this.auditLogger = auditLogger;
    }

    public void start() {
        entityManager.registerEntity(PersistentFolders.class);
    }

    /**
     * Attaches folder under the folder with parentId, or at top level when parentId is null. Both
     * plain folders and folder items pass through here; createFolder also calls it.
     */
    @Override
    public void addFolder(String parentId, Folder folder) {

        String auditEvent = "Create";
        // This is an exact class comparison, so a subclass of FolderItem is audited as "Create"
        // like a folder.
        if (folder.getClass().equals(FolderItem.class)) {
            auditEvent = "Item added";
        }

        LogEvent logEvent = new LogEvent(folder.getLabel(), folder.getClass().getSimpleName(), auditEvent);
        logEvent.tag("Configuration");

        log.debug("Adding folder to parent: " + parentId);

        // load runs inside the try so that the lock it takes is released by the finally block on
        // every path, including early returns and exceptions.
        try {
            String parentLabel = null;
            PersistentFolders folders = load();
            if (parentId != null) {
                Folder parentFolder = folders.findById(parentId);
                parentFolder.addItem(folder);
                parentLabel = "Parent folder " + parentFolder.getLabel();
            } else {
                folders.addItem(folder);
            }

            folderCache.put(folders);

            // Folder items are not audited on add
            if (folder.getClass().equals(FolderItem.class)) {
                // Skips the INFO audit for folder items. The finally block still unlocks the cache
                // entry.
                return;
            } else {
                auditLogger.log("Platform", AuditLogger.Level.INFO, logEvent, parentLabel);
            }
        } catch (Exception e) {
            // The failure is audited at ERROR with the same event and then rethrown unchanged to
            // the caller.
            auditLogger.log("Platform", AuditLogger.Level.ERROR, logEvent, "Error Add Folder or Folder Item "
                    + e.getMessage());
            throw e;
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }

    }

    /**
     * Sets the new label directly on the folder object inside the cached tree, then stores the
     * whole tree again. The audit event's object id is the new name.
     */
    @Override
    public void renameFolder(String folderId, String newName) {
        LogEvent logEvent = new LogEvent(newName, OBJECT_TYPE, "Rename");
        logEvent.tag("Configuration");

        try {
            PersistentFolders folders = load();
            Folder folder = folders.findById(folderId);
            String oldName = folder.getLabel();
            folder.setLabel(newName);
            folderCache.put(folders);

            // Replaces the default "Folder" type with the concrete class, for example FolderItem.
            logEvent.setObjectType(folder.getClass().getSimpleName());
            auditLogger.log("Platform", AuditLogger.Level.INFO, logEvent);
        } catch (Exception e) {
            auditLogger.log("Platform", AuditLogger.Level.ERROR, logEvent, "Error Rename Folder " + e.getMessage());
            throw e;
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /**
     * Detaches the folder from its current place, then attaches it under parentId, or at top level
     * when parentId is null, before storing the tree.
     */
    @Override
    public void moveFolder(String folderId, String parentId) {

        // The event starts with the raw id, so an error audited before the lookup reports the id
        // rather than the label.
        LogEvent logEvent = new LogEvent(folderId, OBJECT_TYPE, "Move");
        logEvent.tag("Configuration");

        try {
            PersistentFolders folders = load();
            Folder parentFolder = folders.findParent(folderId);
            Folder folder = folders.findById(folderId);
            logEvent.setObjectId(folder.getLabel());
            // findParent returns null when the folder sits at top level, so removal then goes
            // through the root list.
            if (parentFolder != null) {
                parentFolder.removeItem(folder);
            } else {
                folders.removeItem(folderId);
            }

            if (parentId != null) {
                Folder newParentFolder = folders.findById(parentId);
                newParentFolder.addItem(folder);
            } else {
                folders.addItem(folder);
            }

            folderCache.put(folders);
            if (folder.getClass().equals(FolderItem.class)) {
                logEvent.setEvent("Item moved");
            }
            logEvent.setObjectType(folder.getClass().getSimpleName());
            auditLogger.log("Platform", AuditLogger.Level.INFO, logEvent);
        } catch (Exception e) {
            auditLogger.log("Platform", AuditLogger.Level.ERROR, logEvent, "Error Move Folder or Folder Item "
                    + e.getMessage());
            throw e;
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /**
     * A null id or an unknown id is audited at ERROR and returns without throwing. A folder that
     * is not deletable throws FolderException, which the catch audits and rethrows.
     */
    @Override
    public void deleteFolder(String folderID) {
        LogEvent logEvent = new LogEvent(folderID, OBJECT_TYPE, "Delete");
        logEvent.tag("Configuration");
        // This check runs before the try, so no lock is taken and none is released.
        if (folderID == null) {
            log.debug("Attempting to remove folder with null id");
            auditLogger.log("Platform", AuditLogger.Level.ERROR, logEvent,
                    "Attempting to remove folder with null id");

            return;
        }

        try {
            PersistentFolders folders = load();
            Folder folder = folders.findById(folderID);
            if (folder == null) {
                log.debug("Folder " + folderID + " does not exist.");
                auditLogger.log("Platform", AuditLogger.Level.ERROR, logEvent, "Folder " + folderID
                        + " does not exist.");
                return;
            }

            if (!folder.isDeleteable()) {
                throw new FolderException("Folder " + folderID + " is not deletable.");
            }

            logEvent.setObjectId(folder.getLabel());
            logEvent.setObjectType(folder.getClass().getSimpleName());

            Folder parentFolder = folders.findParent(folderID);
            if (parentFolder != null) {
                parentFolder.removeItem(folder);
            } else {
                folders.removeItem(folderID);
            }

            folderCache.put(folders);
            log.debug("Folder " + folderID + " does not exist.");
            auditLogger.log("Platform", AuditLogger.Level.INFO, logEvent);

        } catch (Exception e) {
            auditLogger
                    .log("Platform", AuditLogger.Level.ERROR, logEvent, "Error Delete folder " + e.getMessage());
            throw e;
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }

    }

    /**
     * Returns the top-level list from the tree. The lock is released as the method returns.
     */
    @Override
    public List<Folder> getRootFolders() {
        try {
            PersistentFolders folders = load();
            return folders.getRootFolders();
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }

    }

    /**
     * Locks the ROOT_FOLDERS entry and returns its tree; the caller must unlock it afterwards. On
     * first use an empty tree is created and put, so the result is never null.
     */
    private PersistentFolders load() {
        PersistentFolders folders = folderCache.lockAndGet(PersistentFolders.ROOT_FOLDERS);
        if (folders == null) {
            folders = new PersistentFolders();
            folderCache.put(folders);
        }
        return folders;
    }

    @Override
    public Folder findFolderByPath(List<String> folderPath) {
        try {
            PersistentFolders folders = load();
            if (folders == null) {
                return null;
            }
            return folders.findByPath(folderPath);
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }

    }

    @Override
    public Folder findFlowFolderByName(String flowName, String type) {

        try {
            PersistentFolders folders = load();
            if (folders == null) {
                return null;
            }
            return folders.findDataflowFolderByKey(flowName, type);
        } finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }

    }

    /**
     * Returns the folder at folderPath and creates any missing levels. Example: for ["A","B","C"]
     * with nothing present, it recurses to ["A","B"] and then ["A"], creates A at top level, B
     * under A and C under B, and returns C. If only ["A","B"] exists, only C is created. A null or
     * empty path returns null.
     */
    @Override
    public Folder addFolders(List<String> folderPath) throws FolderConfigurationException {
        if (folderPath == null || folderPath.isEmpty()) {
            return null;
        }
        Folder folder = findFolderByPath(folderPath);

        if (folder != null) {
            return folder;
        }

        if (folderPath.size() == 1) {
            return createFolder(null, folderPath.get(0));
        } else {
            // Copies every element except the last to form the parent path.
            List<String> parentPathList = new ArrayList<String>();
            for (int i = 0; i < folderPath.size() - 1; i++) {
                parentPathList.add(folderPath.get(i));
            }
            // The parent path is non-empty, so the recursive call either finds or creates a folder
            // and never returns null here.
            Folder parentFolder = addFolders(parentPathList);
            String folderName = folderPath.get(folderPath.size() - 1);
            folder = createFolder(parentFolder.getID(), folderName);
            return folder;
        }

    }

    /**
     * Rejects names that contain a forbidden character, then builds a deletable and editable
     * folder with a random UUID id and adds it through addFolder. addFolder takes and releases the
     * cache lock by itself.
     */
    private Folder createFolder(String parentId, String folderName) throws FolderConfigurationException {
        // Example: "a:b" contains ':' and throws. A null or empty name returns false from
        // containsChar and passes.
        if (containsChar(folderName, INVALID_FOLDER_NAME_CHARS)) {
            throw new FolderConfigurationException("Folder name cannot contain any of the following characters "
                    + INVALID_FOLDER_NAME_CHARS);
        }
        Folder folder = new Folder();
        folder.setDeleteable(true);
        folder.setEditable(true);
        folder.setID(UUID.randomUUID().toString());
        folder.setLabel(folderName);
        addFolder(parentId, folder);
        return folder;
    }

    /**
     * Returns true as soon as any character of input appears in targetChars. Returns false for
     * null or empty input.
     */
    private boolean containsChar(String input, String targetChars) {
        if (input == null || input.length() == 0) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            if (targetChars.contains(String.valueOf(input.charAt(i)))) {
                return true;
            }
        }
        return false;
    }

}
