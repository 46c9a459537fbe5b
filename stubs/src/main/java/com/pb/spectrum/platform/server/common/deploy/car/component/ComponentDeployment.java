// Stand-in for the platform's ComponentDeployment: what one component descriptor of a component
// archive (an XML file under CAR-INF/components/) deploys - its name and the stage types it declares.
package com.pb.spectrum.platform.server.common.deploy.car.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComponentDeployment {

    private final String name;
    private final List<StageSpecification> stageSpecifications;

    public ComponentDeployment(String name, List<StageSpecification> stageSpecifications) {
        this.name = name;
        this.stageSpecifications = Collections.unmodifiableList(new ArrayList<>(stageSpecifications));
    }

    /** The component's name; null if the descriptor gives none. */
    public String getName() {
        return name;
    }

    /** The stage types of the component, in descriptor order. */
    public List<StageSpecification> getStageSpecifications() {
        return stageSpecifications;
    }
}
