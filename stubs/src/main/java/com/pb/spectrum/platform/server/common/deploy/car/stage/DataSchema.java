// Stand-in for the platform's DataSchema: a description of the tables of a database - each table by
// name with the names of its columns, in order.
package com.pb.spectrum.platform.server.common.deploy.car.stage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> tables = new LinkedHashMap<>();

    /** @param database the columns of each table, by table name; copied */
    public DataSchema(Map<String, List<String>> database) {
        database.forEach((table, columns) -> tables.put(table, new ArrayList<>(columns)));
    }

    public Map<String, List<String>> getTables() {
        return tables;
    }
}
