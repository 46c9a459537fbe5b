package com.pb.spectrum.platform.server.config.core.folder;

import com.pb.spectrum.platform.server.config.api.folder.FolderConfigurationException;

import java.util.List;

/**
 * Exposes the configuration management services for the hierarchical folder support.
 */
public interface FolderConfigurationManager {

	/**
	 * Adds a folder as a child to the indicated folder name.
	 * @param parentFolderId Folder identifier for the parent of the folder to be added - may not be null.
	 * @param folder Folder to be added as a child to the indicated parent - may not be null.
	 */
	void addFolder(String parentFolderId, Folder folder);
	
	/**
	 * Adds a set of folders based upon the path structure.
	 * @param folderPath List of string arguments representing an ordered path to add folders
	 * @return The leaf node of the folders added.  This may return the root node or the last folder added
	 * @throws FolderConfigurationException A fault has occurred adding this set of folders.
	 */
	Folder addFolders(List<String> folderPath) throws FolderConfigurationException;
	
	/**
	 * Renames the specified folder identifier from it's current value to a new label.
	 * @param folderId Folder identifier to be renamed - may not be null.
	 * @param newLabel New label to be assigned to the folder.  This may not exist as a sibling to itself.
	 */
	void renameFolder(String folderId, String newLabel);
	
	/**
	 * Moves a folder and any associated children into a new parent folder.
	 * @param folderId Folder identifier to be moved - may not be null.
	 * @param newParentFolderId Folder identifier of the new parent root of this folder - may not be null or empty.
	 */
	void moveFolder(String folderId, String newParentFolderId);
	
	/**
	 * Removes a folder and any associated children.
	 * @param folderId Folder identifier to be deleted - may not be null.
	 */
	void deleteFolder(String folderId);
	
	/**
	 * Given a folder path, this attempts to find the associated folder.
	 * @param folderPath ordered list of folder elements with optional root to search on.  If null or empty searches all root folder elements.
	 * @return A folder reference or null if not found.
	 */
	Folder findFolderByPath(List<String> folderPath);
	
	/**
	 * Finds the folder holding the indicated flow.
	 * @param flowId Flow identifier to look for.
	 * @param flowType Type of the flow.
	 * @return The matching folder.
	 */
	Folder findFlowFolderByName(String flowId, String flowType);
	
	/**
	 * Generates a list of root folders that make up the hierarchical folder structure.
	 * <p>
	 * @return A list of one or more folders that represent the root folders.
	 */
	List<Folder> getRootFolders();
	
}
