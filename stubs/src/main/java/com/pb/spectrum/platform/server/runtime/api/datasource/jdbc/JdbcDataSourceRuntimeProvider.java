// Stand-in for the platform's JdbcDataSourceRuntimeProvider: opens JDBC connections through
// java.sql.DriverManager and answers from the database itself. The runtime is not rebuilt: the drivers
// it knows are those published through JdbcDataSourceRuntimePublisher, which extends this class, so
// one publisher object serves both roles. A connection's URL is its driver's URL template with the
// connection's option values put in for the ${name} tokens; a connection whose driver was not
// published, or has no template, gives its URL as the option "url". The driver class is loaded from
// the class path. The options "user" and "password" go to the driver as those properties, and the
// value a connection gives under a driver parameter's name goes as the property named by its token.
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcDataSourceRuntimeProvider {

    private static final int VALID_TIMEOUT_SECONDS = 10;
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    /** The drivers published to the runtime, by driver name. */
    protected final Map<String, DeployedDriver> drivers = new ConcurrentHashMap<>();

    /** What the runtime keeps of a published driver. */
    protected static final class DeployedDriver {

        final String className;
        final String urlTemplate;

        DeployedDriver(String className, String urlTemplate) {
            this.className = className;
            this.urlTemplate = urlTemplate;
        }
    }

    /**
     * @return true when the connection opens and the database reports it valid, false when it opens
     *         but is not valid
     * @throws DataSourceRuntimeException if the connection cannot be opened: its driver class is not on
     *                                    the class path, its URL cannot be made, or the database refuses
     *                                    it
     */
    public boolean testConnection(JdbcDataSourceConnection connection) throws DataSourceRuntimeException {
        try (Connection c = open(connection)) {
            return c.isValid(VALID_TIMEOUT_SECONDS);
        } catch (SQLException e) {
            throw failure(connection, e);
        }
    }

    /**
     * The table or view the path names: "table", "schema.table" or "catalog.schema.table". Names are
     * matched as given, and else in the case the database stores unquoted names in. Without a schema,
     * one in the connection's current schema is preferred.
     *
     * @throws DataSourceRuntimeException if there is no such table or view, or the database cannot be read
     */
    public DataSourceEntity getEntityMetadata(JdbcDataSourceConnection connection, String path)
            throws DataSourceRuntimeException {
        if (path == null || path.trim().isEmpty()) {
            throw new DataSourceRuntimeException("No table named for connection " + connection.getName());
        }
        String name = path.trim();
        String schema = null;
        String catalog = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            schema = name.substring(0, dot);
            name = name.substring(dot + 1);
            dot = schema.lastIndexOf('.');
            if (dot >= 0) {
                catalog = schema.substring(0, dot);
                schema = schema.substring(dot + 1);
            }
        }
        try (Connection c = open(connection)) {
            DatabaseMetaData md = c.getMetaData();
            DataSourceItem table = findTable(c, md, catalog, schema, name);
            if (table == null) {
                throw new DataSourceRuntimeException("No table or view " + path + " in connection " + connection.getName());
            }
            List<DataSourceEntity.Column> columns = new ArrayList<>();
            try (ResultSet rs = md.getColumns(table.getCatalog(), pattern(md, table.getSchema()),
                    pattern(md, table.getName()), null)) {
                while (rs.next()) {
                    if (table.getName().equals(rs.getString("TABLE_NAME"))
                            && (table.getSchema() == null || table.getSchema().equals(rs.getString("TABLE_SCHEM")))) {
                        columns.add(new DataSourceEntity.Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"),
                                rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
                                rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
                    }
                }
            }
            return new DataSourceEntity(table.getCatalog(), table.getSchema(), table.getName(), table.getType(), columns);
        } catch (SQLException e) {
            throw failure(connection, e);
        }
    }

    /**
     * The items one level of the database holds. Level 0 gives the catalogs (the schemas, where the
     * database has no catalogs); level 1 the schemas of the catalog; level 2 and deeper the tables and
     * views of the schema named by nodeValue in the catalog. A null or empty catalog or nodeValue
     * stands for all of them.
     */
    public Set<DataSourceItem> findDataSourceItems(JdbcDataSourceConnection connection, String catalog,
            String nodeValue, int level) throws DataSourceRuntimeException {
        String cat = catalog == null || catalog.isEmpty() ? null : catalog;
        Set<DataSourceItem> items = new LinkedHashSet<>();
        try (Connection c = open(connection)) {
            DatabaseMetaData md = c.getMetaData();
            if (level <= 0) {
                try (ResultSet rs = md.getCatalogs()) {
                    while (rs.next()) {
                        items.add(new DataSourceItem(rs.getString("TABLE_CAT"), DataSourceItem.CATALOG, null, null));
                    }
                }
            }
            if (level == 1 || level <= 0 && items.isEmpty()) {
                try (ResultSet rs = md.getSchemas(cat, null)) {
                    while (rs.next()) {
                        items.add(new DataSourceItem(rs.getString("TABLE_SCHEM"), DataSourceItem.SCHEMA,
                                rs.getString("TABLE_CATALOG"), null));
                    }
                }
            } else if (level >= 2) {
                String schema = nodeValue == null || nodeValue.isEmpty() ? null : pattern(md, nodeValue);
                items.addAll(tables(md, cat, schema, "%"));
            }
            return items;
        } catch (SQLException e) {
            throw failure(connection, e);
        }
    }

    /** The string the database quotes identifiers with; a space where it does not quote them. */
    public String getQuoteIdentifier(JdbcDataSourceConnection connection) throws DataSourceRuntimeException {
        try (Connection c = open(connection)) {
            return c.getMetaData().getIdentifierQuoteString();
        } catch (SQLException e) {
            throw failure(connection, e);
        }
    }

    private Connection open(JdbcDataSourceConnection connection) throws DataSourceRuntimeException, SQLException {
        Map<String, String> options = connection.getOptions() == null ? Map.of() : connection.getOptions();
        DeployedDriver driver = connection.getDriverName() == null ? null : drivers.get(connection.getDriverName());
        String url;
        if (driver != null && driver.urlTemplate != null && !driver.urlTemplate.trim().isEmpty()) {
            url = url(connection, driver.urlTemplate, options);
        } else {
            url = option(options, "url");
            if (url == null || url.isEmpty()) {
                throw new DataSourceRuntimeException(driver == null
                        ? "No JDBC driver named " + connection.getDriverName() + " is deployed, and connection "
                                + connection.getName() + " gives no url"
                        : "Neither driver " + connection.getDriverName() + " nor connection " + connection.getName()
                                + " gives a URL");
            }
        }
        if (driver != null && driver.className != null && !driver.className.trim().isEmpty()) {
            try {
                Class.forName(driver.className.trim());
            } catch (ClassNotFoundException | LinkageError e) {
                throw new DataSourceRuntimeException("JDBC driver class " + driver.className
                        + " is not on the class path", e);
            }
        }
        Properties properties = new Properties();
        for (String name : new String[] {"user", "password"}) {
            String value = option(options, name);
            if (value != null && !value.isEmpty()) {
                properties.setProperty(name, value);
            }
        }
        if (connection.getParameters() != null) {
            for (JdbcDriverParameter parameter : connection.getParameters()) {
                String value = options.get(parameter.getName());
                if (parameter.getToken() != null && value != null && !value.isEmpty()) {
                    properties.setProperty(parameter.getToken(), value);
                }
            }
        }
        return DriverManager.getConnection(url, properties);
    }

    /** The template with the option values put in; every token must name an option. */
    private static String url(JdbcDataSourceConnection connection, String template, Map<String, String> options)
            throws DataSourceRuntimeException {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuilder url = new StringBuilder();
        while (matcher.find()) {
            String value = options.get(matcher.group(1).trim());
            if (value == null) {
                throw new DataSourceRuntimeException("Connection " + connection.getName() + " gives no value for "
                        + matcher.group() + " of the URL of driver " + connection.getDriverName());
            }
            matcher.appendReplacement(url, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(url).toString();
    }

    /** The value of the option, its name matched ignoring case. */
    private static String option(Map<String, String> options, String name) {
        return options.entrySet().stream().filter(e -> name.equalsIgnoreCase(e.getKey()) && e.getValue() != null)
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    /** The table or view; each name is tried as given and then in the case the database stores names in. */
    private static DataSourceItem findTable(Connection c, DatabaseMetaData md, String catalog, String schema,
            String name) throws SQLException {
        for (String schemaName : cases(md, schema)) {
            for (String tableName : cases(md, name)) {
                List<DataSourceItem> found = new ArrayList<>();
                for (DataSourceItem item : tables(md, catalog, pattern(md, schemaName), pattern(md, tableName))) {
                    if (item.getName().equals(tableName) && (schemaName == null || schemaName.equals(item.getSchema()))) {
                        found.add(item);
                    }
                }
                if (!found.isEmpty()) {
                    String current = schema == null ? c.getSchema() : null;
                    return found.stream().filter(t -> current != null && current.equals(t.getSchema())).findFirst()
                            .orElse(found.get(0));
                }
            }
        }
        return null;
    }

    /** The name as given, then as the database stores unquoted names, where that differs. */
    private static List<String> cases(DatabaseMetaData md, String name) throws SQLException {
        List<String> cases = new ArrayList<>();
        cases.add(name);
        String stored = name == null ? null : md.storesUpperCaseIdentifiers() ? name.toUpperCase()
                : md.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
        if (stored != null && !stored.equals(name)) {
            cases.add(stored);
        }
        return cases;
    }

    /** The tables and views matching the patterns; system tables and temporary ones are left out. */
    private static List<DataSourceItem> tables(DatabaseMetaData md, String catalog, String schemaPattern,
            String namePattern) throws SQLException {
        List<DataSourceItem> tables = new ArrayList<>();
        try (ResultSet rs = md.getTables(catalog, schemaPattern, namePattern, null)) {
            while (rs.next()) {
                String type = rs.getString("TABLE_TYPE") == null ? "" : rs.getString("TABLE_TYPE").toUpperCase();
                if (!type.startsWith("SYSTEM") && (type.endsWith("TABLE") || type.endsWith("VIEW"))) {
                    tables.add(new DataSourceItem(rs.getString("TABLE_NAME"),
                            type.endsWith("VIEW") ? DataSourceItem.VIEW : DataSourceItem.TABLE,
                            rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM")));
                }
            }
        }
        return tables;
    }

    /** The name as a metadata search pattern that matches it alone. */
    private static String pattern(DatabaseMetaData md, String name) throws SQLException {
        String escape = md.getSearchStringEscape();
        if (name == null || escape == null || escape.isEmpty()) {
            return name;
        }
        return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

    private static DataSourceRuntimeException failure(JdbcDataSourceConnection connection, SQLException e) {
        return new DataSourceRuntimeException("Connection " + connection.getName() + " failed: " + e.getMessage(), e);
    }
}
