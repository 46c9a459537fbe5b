// Stand-in for the platform's DataSourceEntity: the metadata of a table or view of a database - where
// it lies, whether it is a TABLE or a VIEW, and its columns in their order.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.io.Serializable;
import java.util.List;

public class DataSourceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final List<Column> columns;

    public DataSourceEntity(String catalog, String schema, String name, String type, List<Column> columns) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.columns = columns;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /** DataSourceItem.TABLE or DataSourceItem.VIEW. */
    public String getType() {
        return type;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /** A column: its name, its java.sql.Types code and the database's name of its type, size and nullability. */
    public static class Column implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final int sqlType;
        private final String typeName;
        private final int size;
        private final int decimalDigits;
        private final boolean nullable;

        public Column(String name, int sqlType, String typeName, int size, int decimalDigits, boolean nullable) {
            this.name = name;
            this.sqlType = sqlType;
            this.typeName = typeName;
            this.size = size;
            this.decimalDigits = decimalDigits;
            this.nullable = nullable;
        }

        public String getName() {
            return name;
        }

        public int getSqlType() {
            return sqlType;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getSize() {
            return size;
        }

        public int getDecimalDigits() {
            return decimalDigits;
        }

        public boolean isNullable() {
            return nullable;
        }
    }
}
