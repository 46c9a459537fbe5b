/*
 * Tests the folder manager on the shared test server. One test covers building a path of folders,
 * placing a dataflow item in the leaf, renaming, moving to the root and back, and deleting the
 * subtree. The other covers the exceptions raised for unknown ids, names containing a slash, and a
 * folder added directly at the root.
 */
package com.pb.spectrum.platform.server.config.core.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.folder.FolderConfigurationException;
import com.pb.spectrum.platform.server.config.core.TestServer;

import java.util.Arrays;

import org.junit.Test;

public class FolderConfigurationManagerImplTest {

    @Test
    public void addRenameMoveFindDelete() throws Exception {
        FolderConfigurationManager folders = TestServer.bean(FolderConfigurationManager.class);
        Folder leaf = folders.addFolders(Arrays.asList("Sales", "East", "Daily"));
        // Adding the same path again returns the existing leaf instead of creating duplicates.
        assertEquals(leaf.getID(), folders.addFolders(Arrays.asList("Sales", "East", "Daily")).getID());
        Folder sales = folders.findFolderByPath(Arrays.asList("Sales"));
        Folder east = folders.findFolderByPath(Arrays.asList("Sales", "East"));

        FolderItem flow = new FolderItem();
        flow.setID("flow-1");
        flow.setLabel("Daily load");
        flow.setType("Dataflow");
        flow.setKey("DailyLoad");
        folders.addFolder(leaf.getID(), flow);
        // The item is found by key and type, and the same key under another type yields null.
        assertSame(FolderItem.class, folders.findFlowFolderByName("DailyLoad", "Dataflow").getClass());
        assertNull(folders.findFlowFolderByName("DailyLoad", "ProcessFlow"));

        folders.renameFolder(east.getID(), "West");
        assertEquals(leaf.getID(), folders.findFolderByPath(Arrays.asList("Sales", "West", "Daily")).getID());

        // A null parent moves the folder to the root, where it is then listed among the root
        // folders.
        folders.moveFolder(leaf.getID(), null);
        assertEquals(leaf.getID(), folders.findFolderByPath(Arrays.asList("Daily")).getID());
        assertTrue(folders.getRootFolders().stream().anyMatch(f -> f.getID().equals(leaf.getID())));
        folders.moveFolder(leaf.getID(), sales.getID());
        assertEquals("DailyLoad", ((FolderItem) folders.findFolderByPath(Arrays.asList("Sales", "Daily"))
                .getItem("flow-1")).getKey());

        // Deleting the top folder also removes its subfolders and the item, so the item can no
        // longer be found by name.
        folders.deleteFolder(sales.getID());
        assertNull(folders.findFolderByPath(Arrays.asList("Sales")));
        assertNull(folders.findFlowFolderByName("DailyLoad", "Dataflow"));
    }

    @Test
    public void faults() throws Exception {
        FolderConfigurationManager folders = TestServer.bean(FolderConfigurationManager.class);
        // Unknown ids surface as NullPointerException, not as a folder exception.
        assertThrows(NullPointerException.class, () -> folders.renameFolder("no-such-folder", "x"));
        assertThrows(NullPointerException.class, () -> folders.moveFolder("no-such-folder", null));
        assertThrows(FolderConfigurationException.class, () -> folders.addFolders(Arrays.asList("Bad/Name")));

        Folder fixed = new Folder();
        fixed.setID("fixed");
        fixed.setLabel("Fixed");
        // The folder is added directly with a null parent, and deleteFolder refuses it with
        // FolderException.
        folders.addFolder(null, fixed);
        assertThrows(FolderException.class, () -> folders.deleteFolder("fixed"));
    }
}
