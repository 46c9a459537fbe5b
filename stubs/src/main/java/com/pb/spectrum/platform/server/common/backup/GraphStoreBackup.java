// Stand-in for the platform's backup of its configuration store: writes a dump of the graph store,
// every vertex with its labels and properties and every edge, as JSON lines to a new file in the
// backup folder.
package com.pb.spectrum.platform.server.common.backup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.EntityManagerFactory;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GraphStoreBackup implements Backupable {

    private final EntityManagerFactory entityManagerFactory;
    private final Path backupDir;
    private final ObjectMapper json = new ObjectMapper();

    public GraphStoreBackup(EntityManagerFactory entityManagerFactory, String backupDir) {
        this.entityManagerFactory = entityManagerFactory;
        this.backupDir = Path.of(backupDir).toAbsolutePath();
    }

    @Override
    public void backup() throws Exception {
        Files.createDirectories(backupDir);
        Path file = backupDir.resolve("config-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".json");
        List<Object> lines = entityManagerFactory.getDatabase().executeTransactionally(
                "MATCH (n) RETURN {id: elementId(n), labels: labels(n), properties: properties(n)} AS line UNION ALL "
                        + "MATCH (a)-[r]->(b) RETURN {from: elementId(a), type: type(r), to: elementId(b), properties: properties(r)} AS line",
                Map.of(), result -> result.stream().map(row -> row.get("line")).collect(Collectors.toList()));
        try (BufferedWriter out = Files.newBufferedWriter(file)) {
            for (Object line : lines) {
                out.write(json.writeValueAsString(line));
                out.newLine();
            }
        }
    }
}
