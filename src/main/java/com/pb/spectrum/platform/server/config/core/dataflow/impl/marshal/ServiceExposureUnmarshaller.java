/*
 * Reads service exposures back from the service_exposures child of a given node, and returns an
 * empty list when that child is absent. All SOAP exposures are read first, then all REST
 * exposures, so the result is grouped by kind rather than kept in the document's mixed order.
 * Missing optional values come back as null, except the REST base path, which defaults to an empty
 * string.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.g1.dcg.stage.HTTPMethod;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.RESTResource;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.RESTServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.SOAPServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceExposureUnmarshaller extends AbstractMarshaller implements Unmarshaller<List<ServiceExposure>>,
        ServiceExposureXML {
    @Override
    public List<ServiceExposure> unmarshall(final Node rootNode) throws MarshallerException {
        final List<ServiceExposure> serviceExposures = new ArrayList<>();
        final Element serviceExposuresElement = (Element) getNode(rootNode, SERVICE_EXPOSURES);
        if (serviceExposuresElement != null) {
            NodeList nodeList = getNodes(serviceExposuresElement, SOAP_SERVICE_EXPOSURE);
            for (int i = 0; i < nodeList.getLength(); i++) {
                serviceExposures.add(unmarshallSOAPServiceExposure(nodeList.item(i)));
            }

            // For example, children in the order REST, SOAP, REST yield the list [SOAP, REST,
            // REST].
            nodeList = getNodes(serviceExposuresElement, REST_SERVICE_EXPOSURE);
            for (int i = 0; i < nodeList.getLength(); i++) {
                serviceExposures.add(unmarshallRESTServiceExposure(nodeList.item(i)));
            }
        }

        return serviceExposures;
    }

    /**
     * Only the operation name is read, and it is null when the element was omitted.
     */
    private SOAPServiceExposure unmarshallSOAPServiceExposure(final Node node) {
        final String operationName = getNodeValue(node, SOAP_SERVICE_OPERATION_NAME);
        return new SOAPServiceExposure(operationName);
    }

    private RESTServiceExposure unmarshallRESTServiceExposure(final Node node) {
        final String path = getNodeValue(node, BASE_PATH, "");
        // Only resource elements nested under resources are matched, one RESTResource each, in
        // document order.
        final NodeList nodesList = getNodes(node, REST_RESOURCES + "/" + REST_RESOURCE);
        final List<RESTResource> resources = new ArrayList<>();
        for (int i = 0; i < nodesList.getLength(); i++) {
            final Node resourceNode = nodesList.item(i);
            // Each of these four values is null when its element is absent, matching the
            // marshaller, which omits null values.
            final String methodName = getNodeValue(resourceNode, REST_RESOURCE_METHOD);
            final String inputAdapter = getNodeValue(resourceNode, REST_RESOURCE_INPUT_ADAPTER);
            final String outputAdapter = getNodeValue(resourceNode, REST_RESOURCE_OUTPUT_ADAPTER);
            final String defaultQualifier = getNodeValue(resourceNode, REST_RESOURCE_QUALIFIER_PATH);

            // the method element is omitted when the resource has no HTTP method
            final HTTPMethod httpMethod = methodName != null ? HTTPMethod.valueOf(methodName) : null;
            resources.add(new RESTResource(httpMethod, inputAdapter, outputAdapter,
                    defaultQualifier));
        }

        // The resource list is built fresh for each exposure and handed to the constructor.
        return new RESTServiceExposure(path, resources);
    }

}
