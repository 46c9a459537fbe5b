// Stand-in for the platform's ReportRuntimeProvider: describes the report database of the runtime.
// The runtime is not rebuilt: its database is taken to hold one table for each data set of the
// templates published through ReportRuntimePublisher, which extends this class, with the data set's
// fields as columns.
package com.pb.spectrum.platform.server.runtime.api.report;

import com.pb.spectrum.platform.server.common.reporting.DataSetSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportRuntimeProvider {

    /** The data sets of each template published, by template id, in the order published. */
    protected final Map<String, Collection<DataSetSpecification>> templates = new LinkedHashMap<>();

    /**
     * @return the columns of each table, by table name; a data set name that several templates use
     *         is one table with the columns of all of them
     */
    public synchronized Map<String, List<String>> getDatabase() {
        Map<String, List<String>> tables = new LinkedHashMap<>();
        for (Collection<DataSetSpecification> dataSets : templates.values()) {
            for (DataSetSpecification dataSet : dataSets) {
                List<String> columns = tables.computeIfAbsent(dataSet.getName(), name -> new ArrayList<>());
                dataSet.getFields().stream().filter(field -> !columns.contains(field)).forEach(columns::add);
            }
        }
        return tables;
    }
}
