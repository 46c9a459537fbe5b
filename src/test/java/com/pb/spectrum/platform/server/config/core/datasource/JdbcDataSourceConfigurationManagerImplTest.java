/*
 * Drives JdbcDataSourceConfigurationManagerImpl against an in-memory H2 database. A driver is
 * registered with a connection-string template, and a connection fills that template from its
 * options. The test then covers duplicate refusal, listing through both the bean and its JMX
 * interface, connection tests, metadata browsing, deletion, renaming, and updates to a driver
 * created with its fifth argument true. Later steps use objects created by earlier ones, so the
 * order matters.
 */
package com.pb.spectrum.platform.server.config.core.datasource;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceConnection;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl.DriverReferenceException;
import com.pb.spectrum.platform.server.config.core.datasource.jdbc.impl.JdbcDataSourceConfigurationManagerImpl;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceEntity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.junit.Test;

public class JdbcDataSourceConfigurationManagerImplTest {

    private static DataSourceConnection connection(String name, DataSourceDriver driver, String database) {
        // The id is null here; the store assigns one, which stays the same across the rename
        // below.
        DataSourceConnection connection = new DataSourceConnection(null, name, driver);
        connection.setOptions(Map.of("database", database, "user", "sa", "password", ""));
        return connection;
    }

    @Test
    public void driversConnectionsAndBrowsing() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after this connection closes, so the
        // CUSTOMERS table is still there when the manager connects later.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1", "sa", "")) {
            h2.createStatement().execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(40))");
        }
        JdbcDataSourceConfigurationManagerImpl jdbc = bean(JdbcDataSourceConfigurationManagerImpl.class);
        // ${database} is filled from the connection's "database" option: with "orders" the URL
        // becomes jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1, the database created above.
        DataSourceDriver driver = new DataSourceDriver(null, "H2 Test", "org.h2.Driver",
                "jdbc:h2:mem:${database};DB_CLOSE_DELAY=-1", false, List.of());
        jdbc.createDriver(driver);
        // The driver is read back from the store, and that copy is the one given to the
        // connections.
        DataSourceDriver stored = jdbc.getDriverByName("H2 Test");
        jdbc.createConnection(connection("Orders", stored, "orders"));
        assertThrows(Exception.class, () -> jdbc.createConnection(connection("Orders", stored, "orders")));

        ObjectName jmxName = manager("JdbcDataSourceConfigurationManager");
        assertTrue(((List<?>) jmx().invoke(jmxName, "listDataSourceDrivers", new Object[0], new String[0])).stream()
                .anyMatch(d -> ((DataSourceDriver) d).getName().equals("H2 Test")));
        assertTrue(jdbc.listConnections().stream().anyMatch(c -> c.getName().equals("Orders")));

        DataSourceConnection orders = jdbc.getConnectionByName("Orders");
        jdbc.testConnection(orders);
        // The driver cannot be deleted while the Orders connection refers to it.
        assertThrows(DriverReferenceException.class, () -> jdbc.deleteDriver("H2 Test"));
        DataSourceDriver wrong = new DataSourceDriver(null, "H2 Wrong", "org.h2.Driver", "jdbc:h2:nowhere:${database}", false, List.of());
        jdbc.createDriver(wrong);
        // The template yields jdbc:h2:nowhere:x, which testConnection must report as a failure.
        assertThrows(Exception.class, () -> jdbc.testConnection(connection("Broken", jdbc.getDriverByName("H2 Wrong"), "x")));

        // H2 stores unquoted names in upper case in the PUBLIC schema, so the table is addressed
        // as PUBLIC.CUSTOMERS, and its columns come back in declared order.
        DataSourceEntity customers = jdbc.getEntityMetadata(orders, "PUBLIC.CUSTOMERS");
        assertEquals(List.of("ID", "NAME"), customers.getColumns().stream().map(DataSourceEntity.Column::getName).collect(Collectors.toList()));
        assertTrue(jdbc.findDataSourceItems(orders, null, "PUBLIC", 2).stream().anyMatch(i -> i.toString().contains("CUSTOMERS")));
        assertEquals("\"", jdbc.getQuoteIdentifier(orders));

        jmx().invoke(jmxName, "deleteConnection", new Object[] {"Orders"}, new String[] {String.class.getName()});
        assertTrue(jdbc.listConnections().stream().noneMatch(c -> c.getName().equals("Orders")));
        jdbc.createConnection(connection("Returns", stored, "orders"));
        DataSourceConnection returns = jdbc.getConnectionByName("Returns");
        returns.setName("Refunds");
        jdbc.updateConnection(returns);
        // Renaming through updateConnection keeps the connection's id.
        assertEquals(returns.getId(), jdbc.getConnectionByName("Refunds").getId());

        jdbc.createDriver(new DataSourceDriver(null, "Fixed Driver", "org.h2.Driver", "jdbc:h2:mem:${database}", true, List.of()));
        DataSourceDriver fixed = jdbc.getDriverByName("Fixed Driver");
        fixed.setConnectionStringTemplate("jdbc:h2:mem:other");
        // Changing the template of the driver created with true as its fifth argument is refused.
        assertThrows(Exception.class, () -> jdbc.updateDriver(fixed));
    }
}
