/*
 * Element names for the service exposure XML; the marshaller and the unmarshaller both implement
 * this interface, so both sides use the same tags.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

public interface ServiceExposureXML {
    String SERVICE_EXPOSURES = "service_exposures";

    String SERVICE_EXPOSURE = "service_exposure";

    String SOAP_SERVICE_EXPOSURE = "soap_service_exposure";

    String SOAP_SERVICE_OPERATION_NAME = "operation_name";

    String REST_SERVICE_EXPOSURE = "rest_service_exposure";

    String BASE_PATH = "base_path";

    String REST_RESOURCES = "resources";

    String REST_RESOURCE = "resource";

    /**
     * Holds the text form of the resource's HTTP method.
     */
    String REST_RESOURCE_METHOD = "method";

    String REST_RESOURCE_INPUT_ADAPTER = "input_adapter";

    String REST_RESOURCE_OUTPUT_ADAPTER = "output_adapter";

    String REST_RESOURCE_QUALIFIER_PATH = "qualifier_path";
}
