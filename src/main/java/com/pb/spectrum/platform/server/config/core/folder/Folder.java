package com.pb.spectrum.platform.server.config.core.folder;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for folder representations.  Meant only to represent the key information about
 * a given folder and its child folders.
 */
@XmlRootElement
@XmlType(name = "Folder")
@XmlSeeAlso(FolderItem.class)
@JsonTypeName()
public class Folder implements Serializable {

	/**
	 * A static instance of the local class logger using the Apache Commons
	 * logging class.
	 */
	private static final Log log = LogFactory.getLog(Folder.class);
	
	private String ID;
	private String label;
	private String icon;
	private boolean editable;
	private boolean deleteable;
	private List<Folder> items;
	
	public Folder() {
		this.items = new ArrayList<Folder>();
	}
	
	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}


	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}


	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}


	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}


	/**
	 * Adds a generic item to the container.
	 * @param item The item to be added.
	 */
	public void addItem(Folder item) {
		if(null != item) {
			this.getItemList().add(item);
		}
	}
	
	/**
	 * Removes an item from the collection.
	 * @param item The item to be removed.
	 * @return The effected item reference or null if not found.
	 */
	public Folder removeItem(Folder item) {
		Folder removedFolder = null;
		List<Folder> itemList = this.getItemList();
		// Stops at the first match, so only one child with a given ID is removed; children are
		// compared by ID, not by reference.
		for(Iterator<Folder> itemIter = itemList.iterator(); itemIter.hasNext() && removedFolder == null;) {
			Folder currentItem = itemIter.next();
			if(currentItem.getID().equals(item.getID())) {
				itemIter.remove();
				// Returns the argument, not the removed list element, which may be a different
				// instance with the same ID.
				removedFolder = item;
			}
		}
		return removedFolder;
	}
	
	/**
	 * Searches the direct children of this folder for the indicated folder.
	 * @param folderId The folder identifier to look for.
	 * @return Folder reference if found otherwise null.
	 */
	public Folder getItem(String folderId) {
		Folder matchingItem = null;
		// Only direct children are searched; a child with a null ID would throw here.
		for(Folder item : getItemList()) {
			if(item.getID().equals(folderId)) {
				matchingItem = item;
				break;
			}
		}
		return matchingItem;
	}
	
	/**
	 * Access to the list of child folders.
	 * @return List of Folder references.  Never null.
	 */
	@XmlElementWrapper
	@XmlElement(name="item")
	public List<Folder> getItems() {
		return this.getItemList();
	}
	
	/**
	 * Assign a new list of folder item references representing this folders related children.
	 * @param items Folder collection assignment - may be null.
	 */
	public void setItems(List<Folder> items) {
		this.items = (null != items ? items : new ArrayList<Folder>());
	}
	
	/**
	 * Internal access to the child item list.
	 * @return List of Folder references.  Never null.
	 */
	private List<Folder> getItemList() {
		
		// Items can still be null after deserialization, which bypasses the constructor and
		// setter, so this getter restores the never-null rule.
		if(null == this.items) {
			this.items = new ArrayList<Folder>();
		}
		//	cleaning semi-corrupted cross reference folder references.
		for(Iterator<Folder> itemIter = this.items.iterator(); itemIter.hasNext();) {
			
			// Null entries are dropped on every access, so every caller, including getItems, sees
			// a list without nulls.
			Folder currentItem = itemIter.next();
			if(null == currentItem) {
				log.warn("A null child reference in '" + this.label + "' has been detected and removed.");
				itemIter.remove();
			}
		}
		return this.items;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return the deleteable
	 */
	public boolean isDeleteable() {
		return deleteable;
	}

	/**
	 * @param deleteable the deleteable to set
	 */
	public void setDeleteable(boolean deleteable) {
		this.deleteable = deleteable;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if(!(obj instanceof Folder)){
			return false;
		}
		// Equality rests on ID alone; a folder without an ID equals only itself, and
		// hashCode is derived from the same ID.
		return this.getID() != null && this.getID().equals(((Folder)obj).getID());
	}

	@Override
	public int hashCode() {
		return this.getID() == null ? 0 : this.getID().hashCode();
	}


}
