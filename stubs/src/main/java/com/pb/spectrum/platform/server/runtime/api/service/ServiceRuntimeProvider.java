// Stand-in for the platform's ServiceRuntimeProvider: checks the service exposures of a dataflow as
// the service runtime would before publishing them - a SOAP operation name and the input and output
// field names must be XML names; REST paths must be URL paths with well-formed {parameter}
// templates, and no two resources may answer the same method and path. The runtime is not rebuilt,
// so only the definition handed in is checked.
package com.pb.spectrum.platform.server.runtime.api.service;

import com.g1.dcg.stage.HTTPMethod;
import com.g1.dcg.stage.ValidationResults;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.RESTResource;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.RESTServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.SOAPServiceExposure;
import com.pb.spectrum.platform.server.common.deploy.car.stage.exposure.ServiceExposure;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInterfaceDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.FieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.ListFieldTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.SchemaFieldTypeDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceRuntimeProvider {

    private static final Pattern XML_NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_.\\-]*");
    private static final String PATH_CHAR = "[A-Za-z0-9\\-._~!$&'()*+,;=:@/]|%[0-9A-Fa-f]{2}";
    private static final Pattern BASE_PATH = Pattern.compile("(?:" + PATH_CHAR + ")*");
    private static final Pattern QUALIFIER_PATH = Pattern.compile("(?:" + PATH_CHAR + "|\\{[A-Za-z_][A-Za-z0-9_.\\-]*\\})*");
    private static final Pattern PATH_PARAMETER = Pattern.compile("\\{([^}]*)\\}");

    /**
     * One result per exposure of the dataflow, in its order, named SOAP or REST; a result with no
     * errors when the exposure passes.
     *
     * @param exposed whether the dataflow is exposed; only an exposed dataflow publishes its
     *                exposures, so for one that is not, there is nothing to check and the list is
     *                empty
     * @throws ServiceRuntimeException if the dataflow has no name to publish the service under, or
     *                                 lists an exposure of a kind the runtime does not publish
     */
    public List<ServiceValidationResults> validate(DataflowVersionDefinition dataflow, boolean exposed)
            throws ServiceRuntimeException {
        if (dataflow.getName() == null || dataflow.getName().isEmpty()) {
            throw new ServiceRuntimeException("The dataflow has no name to publish a service under");
        }
        List<ServiceValidationResults> list = new ArrayList<>();
        if (!exposed) {
            return list;
        }
        // Method and path of every REST resource seen so far, across all REST exposures.
        Set<String> routes = new HashSet<>();
        for (ServiceExposure exposure : dataflow.getServiceExposures()) {
            ValidationResults results = new ValidationResults();
            if (exposure instanceof SOAPServiceExposure) {
                validateSoap((SOAPServiceExposure) exposure, dataflow, results);
                list.add(new ServiceValidationResults("SOAP", results));
            } else if (exposure instanceof RESTServiceExposure) {
                validateRest((RESTServiceExposure) exposure, routes, results);
                list.add(new ServiceValidationResults("REST", results));
            } else {
                String kind = exposure == null ? "null" : exposure.getClass().getName();
                throw new ServiceRuntimeException("Dataflow " + dataflow.getName() + " has an exposure of unknown kind " + kind);
            }
        }
        return list;
    }

    /** The operation and the request and response elements are named in the service's WSDL. */
    private static void validateSoap(SOAPServiceExposure exposure, DataflowVersionDefinition dataflow,
            ValidationResults results) {
        String operation = exposure.getOperationName();
        if (operation != null && !XML_NAME.matcher(operation).matches()) {
            results.addError("Operation name [" + operation + "] is not a valid XML name");
        }
        List<DataflowInterfaceDefinition> ends = new ArrayList<>(dataflow.getInputs());
        ends.addAll(dataflow.getOutputs());
        for (DataflowInterfaceDefinition end : ends) {
            if (end.getSchema() != null) {
                validateFieldNames(end.getLabel(), end.getSchema().getFields(), results);
            }
        }
    }

    private static void validateFieldNames(String owner, List<FieldDefinition> fields, ValidationResults results) {
        for (FieldDefinition field : fields) {
            if (field.getName() == null || !XML_NAME.matcher(field.getName()).matches()) {
                results.addError("Field [" + field.getName() + "] of " + owner + " is not a valid XML element name");
            }
            FieldTypeDefinition type = field.getType();
            while (type instanceof ListFieldTypeDefinition) {
                type = ((ListFieldTypeDefinition) type).getType();
            }
            if (type instanceof SchemaFieldTypeDefinition) {
                validateFieldNames(owner + "/" + field.getName(), ((SchemaFieldTypeDefinition) type).getFields(), results);
            }
        }
    }

    /** Null values are the defaults: the root base path, GET, and no qualifier path. */
    private static void validateRest(RESTServiceExposure exposure, Set<String> routes, ValidationResults results) {
        String basePath = exposure.getBasePath() == null ? "" : exposure.getBasePath();
        if (!BASE_PATH.matcher(basePath).matches()) {
            results.addError("Base path [" + basePath + "] is not a valid URL path");
            return;
        }
        for (RESTResource resource : exposure.getResources()) {
            HTTPMethod method = resource.getHttpMethod() == null ? HTTPMethod.GET : resource.getHttpMethod();
            String qualifier = resource.getQualifierPath() == null ? "" : resource.getQualifierPath();
            if (!QUALIFIER_PATH.matcher(qualifier).matches()) {
                results.addError("Path [" + qualifier + "] of the " + method
                        + " resource is not a valid URL path with {parameter} templates");
                continue;
            }
            Set<String> parameters = new HashSet<>();
            Matcher matcher = PATH_PARAMETER.matcher(qualifier);
            while (matcher.find()) {
                if (!parameters.add(matcher.group(1))) {
                    results.addError("Path [" + qualifier + "] names the parameter {" + matcher.group(1) + "} more than once");
                }
            }
            // Templates match any segment, so paths differing only in parameter names collide.
            String path = ("/" + basePath + "/" + PATH_PARAMETER.matcher(qualifier).replaceAll("{}"))
                    .replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            if (!routes.add(method + " " + path)) {
                results.addError(method + " " + path + " is answered by more than one resource");
            }
        }
    }
}
