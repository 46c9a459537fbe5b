// Stand-in for the platform's ReportTemplateSpecificationFactory: reads the JRXML document of a report
// template definition with JasperReports (without compiling it) for its data sets - the main one,
// named as the report, then the others - and whether the main one carries its own query. The schema
// of the document is not cached, as JasperReports cannot cache it on this Java without a warning.
package com.pb.spectrum.platform.server.common.reporting;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataset;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.BaseSaxParserFactory;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class ReportTemplateSpecificationFactory {

    private final SimpleJasperReportsContext context = new SimpleJasperReportsContext();

    public ReportTemplateSpecificationFactory() {
        context.setProperty(BaseSaxParserFactory.PROPERTY_CACHE_SCHEMAS, "false");
    }

    /** @throws ReportException if the definition has no template, or it is no valid JRXML document */
    public ReportTemplateSpecification create(ReportTemplateDefinition definition) throws ReportException {
        if (definition == null || definition.getTemplate() == null) {
            throw new ReportException("The report template definition has no template");
        }
        JasperDesign design;
        try {
            design = JRXmlLoader.load(context, new ByteArrayInputStream(definition.getTemplate()));
        } catch (JRException | JRRuntimeException e) {
            throw new ReportException("Cannot read the report template " + definition.getId() + ": " + e.getMessage(), e);
        }
        List<DataSetSpecification> dataSets = new ArrayList<>();
        dataSets.add(dataSet(design.getName(), design.getMainDataset()));
        for (JRDataset dataset : design.getDatasets() == null ? new JRDataset[0] : design.getDatasets()) {
            dataSets.add(dataSet(dataset.getName(), dataset));
        }
        return new ReportTemplateSpecification(definition.getTemplate(), definition.getType(), dataSets,
                hasQuery(design.getMainDataset()));
    }

    private static DataSetSpecification dataSet(String name, JRDataset dataset) {
        List<String> fields = new ArrayList<>();
        for (JRField field : dataset.getFields() == null ? new JRField[0] : dataset.getFields()) {
            fields.add(field.getName());
        }
        return new DataSetSpecification(name, !hasQuery(dataset), fields);
    }

    private static boolean hasQuery(JRDataset dataset) {
        return dataset.getQuery() != null && dataset.getQuery().getText() != null
                && !dataset.getQuery().getText().trim().isEmpty();
    }
}
