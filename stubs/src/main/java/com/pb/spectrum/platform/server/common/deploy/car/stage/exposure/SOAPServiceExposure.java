// Stand-in for the platform's SOAPServiceExposure: exposes a dataflow as a SOAP operation; a null
// operation name means the default one.
package com.pb.spectrum.platform.server.common.deploy.car.stage.exposure;

import java.util.Objects;

public class SOAPServiceExposure extends ServiceExposure {

    private static final long serialVersionUID = 1L;

    private final String operationName;

    public SOAPServiceExposure(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Objects.equals(operationName, ((SOAPServiceExposure) o).operationName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(operationName);
    }
}
