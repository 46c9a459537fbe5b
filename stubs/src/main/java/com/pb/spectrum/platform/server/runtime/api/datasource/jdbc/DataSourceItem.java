// Stand-in for the platform's DataSourceItem: one node met browsing a database - a catalog, a schema,
// a table or a view - with the catalog and schema it lies in (null where the database has none).
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.io.Serializable;
import java.util.Objects;

public class DataSourceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CATALOG = "CATALOG";
    public static final String SCHEMA = "SCHEMA";
    public static final String TABLE = "TABLE";
    public static final String VIEW = "VIEW";

    private final String name;
    private final String type;
    private final String catalog;
    private final String schema;

    public DataSourceItem(String name, String type, String catalog, String schema) {
        this.name = name;
        this.type = type;
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    /** CATALOG, SCHEMA, TABLE or VIEW. */
    public String getType() {
        return type;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataSourceItem)) {
            return false;
        }
        DataSourceItem that = (DataSourceItem) o;
        return Objects.equals(name, that.name) && Objects.equals(type, that.type)
                && Objects.equals(catalog, that.catalog) && Objects.equals(schema, that.schema);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, catalog, schema);
    }

    @Override
    public String toString() {
        return type + " " + (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema + ".") + name;
    }
}
