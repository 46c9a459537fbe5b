/*
 * Exercises the separator store of DataServerConfigurationManager, where separators are kept per
 * type ("field", "record", "text"). The type is matched regardless of case while names are case
 * sensitive, and the same name can exist under several types independently. Refusals are checked
 * by their exact messages.
 */
package com.pb.spectrum.platform.server.config.core.dataserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.core.TestServer;
import com.pb.spectrum.productsdk.api.separator.Separator;

import org.junit.Test;

public class DataServerConfigurationManagerImplTest {

    private static Separator separator(String name, String value) {
        Separator separator = new Separator();
        separator.setName(name);
        separator.setValue(value);
        return separator;
    }

    @Test
    public void addListGetDeleteByTypeAndName() throws Exception {
        DataServerConfigurationManager manager = TestServer.bean(DataServerConfigurationManager.class);
        // Added under "FIELD" and read back under "field" below.
        manager.addSeparator("FIELD", separator("Pipe", "7C"));
        manager.addSeparator("record", separator("Pipe", "0A"));
        manager.addSeparator("text", separator("Quote", "22"));

        assertEquals("7C", manager.getSeparator("field", "Pipe").getValue());
        assertEquals("0A", manager.getSeparator("record", "Pipe").getValue());
        assertTrue(manager.getSeparatorList("text").stream().anyMatch(s -> s.getName().equals("Quote")));
        // Separators added under "text" are the ones getTextQualifiers returns, and Quote must
        // appear there exactly once.
        assertEquals(1, manager.getTextQualifiers().stream().filter(s -> s.getName().equals("Quote")).count());

        // Deleting Pipe from the field type leaves the record type's Pipe in place.
        manager.deleteSeparator("field", "Pipe");
        assertFalse(manager.getFieldSeparators().stream().anyMatch(s -> s.getName().equals("Pipe")));
        assertEquals("0A", manager.getSeparator("record", "Pipe").getValue());
    }

    @Test
    public void refusals() throws Exception {
        DataServerConfigurationManager manager = TestServer.bean(DataServerConfigurationManager.class);
        assertEquals("Invalid separator field type",
                assertThrows(Exception.class, () -> manager.addSeparator("column", separator("Tab", "09"))).getMessage());
        manager.addSeparator("field", separator("Tab", "09"));
        // A second separator with the same name and type is refused even with a different value.
        assertEquals("Separator already exist",
                assertThrows(Exception.class, () -> manager.addSeparator("field", separator("Tab", "0B"))).getMessage());
        assertEquals("Separator does not exist. Names are case sensitive.",
                assertThrows(Exception.class, () -> manager.getSeparator("field", "tab")).getMessage());

        // A read-only separator is not saved, and the caller sees no error.
        Separator builtIn = separator("Comma", "2C");
        builtIn.setReadOnly(true);
        manager.saveFieldSeparator(builtIn);
        assertFalse(manager.getFieldSeparators().stream().anyMatch(s -> s.getName().equals("Comma")));
    }
}
