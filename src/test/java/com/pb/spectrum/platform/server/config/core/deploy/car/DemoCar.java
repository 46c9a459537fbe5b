/*
 * Groups the empty, annotated classes of a test component archive, whose annotations describe a
 * service dataflow stage with one input port, a table and an integer option, an activity type, and
 * an internal stream server. Only the settings class has behaviour.
 */
package com.pb.spectrum.platform.server.config.core.deploy.car;

import com.g1.dcg.activity.ActivityFactoryMetadata;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.annotations.StageOption;
import com.pb.spectrum.api.fileserver.StreamServer;

/** The classes of the test component archive under src/test/resources/car/demo. */
public final class DemoCar {

    /**
     * Private, so the holder is never instantiated and only its nested classes are used.
     */
    private DemoCar() {
    }

    @DataflowStage(name = "DemoStage", settings = DemoSettings.class, inputPorts = "in", service = true,
            tables = "Cities", options = @StageOption(name = "level", type = "integer", defaultValue = "1"))
    public static class Stage {
    }

    /** Settings must name a file path. */
    public static class DemoSettings implements Settings {
        @Override
        public ValidationResults initialize(String settings) {
            ValidationResults results = new ValidationResults();
            // This is a substring check only, so any settings text containing a <filePath> tag
            // passes whatever its value. A null argument would throw from contains.
            if (!settings.contains("<filePath>")) {
                results.addError("A file path is required");
            }
            return results;
        }
    }

    @ActivityFactoryMetadata(type = "DemoActivity", split = true)
    public static class Activity {
    }

    @StreamServer(name = "demoFiles", label = "Demo File Server", isInternal = true)
    public static class FileServer {
    }

    /** A complex field type. */
    public static class Point {
    }
}
