// Stand-in for the platform's CarFile: the contents of a component archive (CAR) - an exploded folder
// or a .car jar - walked entry by entry; a subclass picks the entries it wants in processEntry. Entry
// names use the host's file separator, as the subclass's folder names do.
package com.pb.spectrum.platform.server.common.deploy.car;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.DataSchema;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

public abstract class CarFile {

    protected static final String META_DIR = "META-INF" + File.separator;
    protected static final String REPORT_DIR = "CAR-INF" + File.separator + "reports" + File.separator;
    protected static final String CONNECTION_META_DIR = "CAR-INF" + File.separator + "connections" + File.separator;

    protected CarMetadata carMetaData;
    protected ObjectMapper objectMapper;
    protected ClassLoader carClassLoader;
    protected File carFile;
    /** The URL that entry names resolve against. */
    protected URL baseURL;
    protected Manifest manifest;
    protected String name;
    protected String vendor;
    /** The entry of the CAR's tables.xml, if any, and the schema read from it. */
    protected String carSchemaEntry;
    protected DataSchema carSchema;

    protected CarFile(CarMetadata carMetadata, URL carURL, ClassLoader carClassLoader, ObjectMapper objectMapper) {
        this.carMetaData = carMetadata;
        this.carClassLoader = carClassLoader;
        this.objectMapper = objectMapper;
        this.carFile = new File(carURL.getFile());
    }

    /** Hands every file entry of the CAR, by its path inside the CAR, to processEntry. */
    protected void buildEntryLists() throws IOException {
        if (carFile.isDirectory()) {
            Path root = carFile.toPath();
            try (Stream<Path> paths = Files.walk(root)) {
                paths.filter(Files::isRegularFile).sorted()
                        .forEach(path -> processEntry(root.relativize(path).toString()));
            }
        } else {
            try (JarFile jar = new JarFile(carFile)) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    JarEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        processEntry(entry.getName().replace("/", File.separator));
                    }
                }
            }
        }
    }

    protected abstract void processEntry(String entry);
}
