package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * The stored definition of a stage type, by name.
 */
@NodeEntity(name = "StageTypeDefinition")
public class StageTypeDefinition {

    @Id
    private String name;
}
