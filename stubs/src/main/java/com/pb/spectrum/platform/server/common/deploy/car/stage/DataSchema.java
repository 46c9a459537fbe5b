// Stand-in for the platform's DataSchema: a description of the tables of a database - each table by
// name with the names of its columns, in order - with a name of its own. A component archive gives
// its tables in tables.xml, read as
// <tables><table name="T"><column name="c"/>...</table>...</tables>; a stage's schema holds the
// tables it uses, copied from its archive's.
package com.pb.spectrum.platform.server.common.deploy.car.stage;

import com.g1.cdq.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DataSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> tables = new LinkedHashMap<>();
    private String name;

    /** @param database the columns of each table, by table name; copied */
    public DataSchema(Map<String, List<String>> database) {
        database.forEach((table, columns) -> tables.put(table, new ArrayList<>(columns)));
    }

    /**
     * Reads a tables.xml document and closes the stream.
     *
     * @throws IOException the stream cannot be read, is not XML, or a table or column has no name
     */
    public DataSchema(InputStream tablesXml) throws IOException {
        try (InputStream input = tablesXml) {
            Element root = XMLUtil.createDocument(input).getDocumentElement();
            if (!"tables".equals(root.getNodeName())) {
                throw new IOException("Expected a <tables> document, found <" + root.getNodeName() + ">");
            }
            for (Element table : XMLUtil.getChildren(root, "table")) {
                String tableName = table.getAttribute("name").trim();
                if (tableName.isEmpty()) {
                    throw new IOException("A <table> has no name");
                }
                List<String> columns = new ArrayList<>();
                for (Element column : XMLUtil.getChildren(table, "column")) {
                    String columnName = column.getAttribute("name").trim();
                    if (columnName.isEmpty()) {
                        throw new IOException("A <column> of table " + tableName + " has no name");
                    }
                    columns.add(columnName);
                }
                tables.put(tableName, columns);
            }
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("Cannot read the tables document: " + e.getMessage(), e);
        }
    }

    /**
     * A schema with only the named tables of this one, in this schema's order; names of tables this
     * schema lacks are left out. The copy has no name.
     */
    public DataSchema newInstance(Collection<String> tablenames) {
        Map<String, List<String>> selected = new LinkedHashMap<>();
        tables.forEach((table, columns) -> {
            if (tablenames.contains(table)) {
                selected.put(table, columns);
            }
        });
        return new DataSchema(selected);
    }

    public Map<String, List<String>> getTables() {
        return tables;
    }

    /** The name of the schema; null if not set. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
