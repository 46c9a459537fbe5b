// Stand-in for the platform's component stage specification: one stage type a component descriptor
// declares - its stage metadata and the names of the archive tables (tables.xml) it uses.
package com.pb.spectrum.platform.server.common.deploy.car.component;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StageSpecification {

    private final StageMetadata metadata;
    private final List<String> tablenames;

    /** @param tablenames the tables the stage uses; null or empty for none */
    public StageSpecification(StageMetadata metadata, List<String> tablenames) {
        this.metadata = metadata;
        this.tablenames = tablenames == null || tablenames.isEmpty()
                ? null : Collections.unmodifiableList(new ArrayList<>(tablenames));
    }

    public StageMetadata getMetadata() {
        return metadata;
    }

    /** The names of the archive tables the stage uses; null for none. */
    public List<String> getTablenames() {
        return tablenames;
    }
}
