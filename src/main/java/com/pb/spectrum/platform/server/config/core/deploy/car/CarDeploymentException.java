/*
 * Exception for CAR deployment failures; its only constructor wraps another throwable as the
 * cause.
 */
package com.pb.spectrum.platform.server.config.core.deploy.car;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

public class CarDeploymentException extends SpectrumRuntimeException {

    public CarDeploymentException(Throwable cause) {
        super(cause);
    }

}
