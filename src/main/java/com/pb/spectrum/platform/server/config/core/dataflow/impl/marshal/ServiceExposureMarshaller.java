/*
 * Writes a list of service exposures under a single service_exposures element, one child per
 * exposure in list order. SOAP exposures become a soap_service_exposure element with an optional
 * operation name. REST exposures become a rest_service_exposure element holding a base path and a
 * resources list. Optional values that are null get no element at all, which the matching
 * unmarshaller reads back as null.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.RESTResource;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.RESTServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.SOAPServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceExposureMarshaller extends AbstractMarshaller implements Marshaller<List<ServiceExposure>>,
        ServiceExposureXML {
    @Override
    public void marshall(final List<ServiceExposure> serviceExposures, final Node parentElement)
            throws MarshallerException {
        // The container element is added even for an empty list, so an empty list yields an empty
        // service_exposures element.
        final Element serviceExposureElements = addElement(parentElement, SERVICE_EXPOSURES);
        for (final ServiceExposure serviceExposure : serviceExposures) {
            if (serviceExposure instanceof SOAPServiceExposure) {
                marshalSOAPServiceExposure((SOAPServiceExposure) serviceExposure, serviceExposureElements);

            } else if (serviceExposure instanceof RESTServiceExposure) {
                marshalRESTServiceExposure((RESTServiceExposure) serviceExposure, serviceExposureElements);

            } else {
                // Any exposure that is neither SOAP nor REST, a null entry included, stops
                // marshalling with IllegalArgumentException. Elements already added for earlier
                // entries stay in the parent.
                throw new IllegalArgumentException("Unsupported service exposure type: " + serviceExposure);

            }
        }
    }

    private void marshalSOAPServiceExposure(final SOAPServiceExposure serviceExposure, final Element parentElement) {
        final Element soapServiceExposureElement = addElement(parentElement, SOAP_SERVICE_EXPOSURE);
        // The operation_name element is written only when a name is set; otherwise the SOAP
        // element stays empty.
        if (serviceExposure.getOperationName() != null) {
            final Element soapOperationElement = addElement(soapServiceExposureElement, SOAP_SERVICE_OPERATION_NAME);
            soapOperationElement.setTextContent(serviceExposure.getOperationName());
        }
    }

    private void marshalRESTServiceExposure(final RESTServiceExposure serviceExposure, final Element parentElement) {
        final Element restServiceExposureElement = addElement(parentElement, REST_SERVICE_EXPOSURE);
        // Unlike the other values, base_path is written unconditionally. Under the DOM contract a
        // null path leaves the element with no text.
        final Element restBasePathElement = addElement(restServiceExposureElement, BASE_PATH);
        restBasePathElement.setTextContent(serviceExposure.getBasePath());

        // resources is always present, so a REST exposure with no resources gives an empty
        // resources element.
        final Element restResources = addElement(restServiceExposureElement, REST_RESOURCES);

        for (final RESTResource resource : serviceExposure.getResources()) {
            final Element resourceElement = addElement(restResources, REST_RESOURCE);
            // Each of the four resource values is written only when non-null. The HTTP method is
            // stored as its toString text, which the unmarshaller parses back with
            // HTTPMethod.valueOf.
            if (resource.getHttpMethod() != null) {
                final Element resourceMethodElement = addElement(resourceElement, REST_RESOURCE_METHOD);
                resourceMethodElement.setTextContent(resource.getHttpMethod().toString());
            }

            if (resource.getInputAdapter() != null) {
                final Element resourceInputAdapterElement = addElement(resourceElement, REST_RESOURCE_INPUT_ADAPTER);
                resourceInputAdapterElement.setTextContent(resource.getInputAdapter());
            }

            if (resource.getOutputAdapter() != null) {
                final Element resourceOutputAdapterElement = addElement(resourceElement, REST_RESOURCE_OUTPUT_ADAPTER);
                resourceOutputAdapterElement.setTextContent(resource.getOutputAdapter());
            }

            if (resource.getQualifierPath() != null) {
                final Element resourceDefaultQualifierElement = addElement(resourceElement,
                        REST_RESOURCE_QUALIFIER_PATH);
                resourceDefaultQualifierElement.setTextContent(resource.getQualifierPath());
            }
        }
    }

}
