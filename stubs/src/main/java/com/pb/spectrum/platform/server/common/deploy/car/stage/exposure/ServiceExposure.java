// Stand-in for the platform's ServiceExposure: base type of the ways a dataflow is exposed as a
// service (SOAP or REST).
package com.pb.spectrum.platform.server.common.deploy.car.stage.exposure;

import java.io.Serializable;

public abstract class ServiceExposure implements Serializable {

    private static final long serialVersionUID = 1L;
}
