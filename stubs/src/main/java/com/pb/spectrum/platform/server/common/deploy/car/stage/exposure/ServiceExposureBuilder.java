// Stand-in for the platform's ServiceExposureBuilder: builds the default SOAP and REST exposures
// that older dataflow exports turned on through their exposure settings.
package com.pb.spectrum.platform.server.common.deploy.car.stage.exposure;

import com.g1.dcg.stage.HTTPMethod;

import java.util.Collections;

public final class ServiceExposureBuilder {

    private ServiceExposureBuilder() {
    }

    /** A SOAP exposure with the default operation name (null). */
    public static SOAPServiceExposure createDefaultSOAP() {
        return new SOAPServiceExposure(null);
    }

    /** A REST exposure at the default (empty) base path with one GET resource, default adapters. */
    public static RESTServiceExposure createDefaultREST() {
        RESTResource get = new RESTResource(HTTPMethod.GET, null, null, null);
        return new RESTServiceExposure("", Collections.singletonList(get));
    }
}
