// Stand-in for the platform's ReportRuntimePublisher: registers report templates with the runtime,
// which is not rebuilt, so it keeps the data sets of each template for ReportRuntimeProvider to answer
// from.
package com.pb.spectrum.platform.server.runtime.api.report;

import com.pb.spectrum.platform.server.common.reporting.DataSetSpecification;
import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecificationFactory;

import java.util.Collection;

public class ReportRuntimePublisher extends ReportRuntimeProvider {

    private final ReportTemplateSpecificationFactory specificationFactory = new ReportTemplateSpecificationFactory();

    /**
     * Replaces a template of the same id.
     *
     * @throws ReportRuntimeException if the definition has no id, or its template cannot be read
     */
    public void registerTemplate(ReportTemplateDefinition definition) throws ReportRuntimeException {
        checkId(definition);
        Collection<DataSetSpecification> dataSets;
        try {
            dataSets = specificationFactory.create(definition).getDataSets();
        } catch (ReportException e) {
            throw new ReportRuntimeException("Cannot register report template " + definition.getId(), e);
        }
        synchronized (this) {
            templates.put(definition.getId(), dataSets);
        }
    }

    /**
     * Does nothing for a template not registered.
     *
     * @throws ReportRuntimeException if the definition has no id
     */
    public synchronized void unregisterTemplate(ReportTemplateDefinition definition) throws ReportRuntimeException {
        checkId(definition);
        templates.remove(definition.getId());
    }

    private static void checkId(ReportTemplateDefinition definition) throws ReportRuntimeException {
        if (definition == null || definition.getId() == null) {
            throw new ReportRuntimeException("The report template definition has no id");
        }
    }
}
