// Stand-in for the platform's RESTResource: one REST resource of an exposed dataflow - its HTTP
// method, input and output adapters and the path qualifying it under the base path. Null values
// mean the defaults.
package com.pb.spectrum.platform.server.common.deploy.car.stage.exposure;

import com.g1.dcg.stage.HTTPMethod;

import java.io.Serializable;
import java.util.Objects;

public class RESTResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HTTPMethod httpMethod;
    private final String inputAdapter;
    private final String outputAdapter;
    private final String qualifierPath;

    public RESTResource(HTTPMethod httpMethod, String inputAdapter, String outputAdapter,
            String qualifierPath) {
        this.httpMethod = httpMethod;
        this.inputAdapter = inputAdapter;
        this.outputAdapter = outputAdapter;
        this.qualifierPath = qualifierPath;
    }

    public HTTPMethod getHttpMethod() {
        return httpMethod;
    }

    public String getInputAdapter() {
        return inputAdapter;
    }

    public String getOutputAdapter() {
        return outputAdapter;
    }

    public String getQualifierPath() {
        return qualifierPath;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        RESTResource other = (RESTResource) o;
        return httpMethod == other.httpMethod && Objects.equals(inputAdapter, other.inputAdapter)
                && Objects.equals(outputAdapter, other.outputAdapter)
                && Objects.equals(qualifierPath, other.qualifierPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(httpMethod, inputAdapter, outputAdapter, qualifierPath);
    }
}
