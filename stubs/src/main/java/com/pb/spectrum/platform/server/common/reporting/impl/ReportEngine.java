// Stand-in for the platform's ReportEngine: compiles a report template's JRXML document with
// JasperReports and reads from the compiled report its name, the parameters a caller supplies (those
// JasperReports does not define itself) and the names of its data sets as the tables it reads. The
// schema of the document is not cached, as JasperReports cannot cache it on this Java without a
// warning.
package com.pb.spectrum.platform.server.common.reporting.impl;

import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateParameter;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataset;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.xml.BaseSaxParserFactory;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class ReportEngine {

    private final SimpleJasperReportsContext context = new SimpleJasperReportsContext();

    public ReportEngine() {
        context.setProperty(BaseSaxParserFactory.PROPERTY_CACHE_SCHEMAS, "false");
    }

    /** @throws ReportException if the specification has no template, or it does not compile */
    public ReportTemplate createTemplate(ReportTemplateSpecification specification) throws ReportException {
        if (specification == null || specification.getTemplate() == null) {
            throw new ReportException("The report template specification has no template");
        }
        JasperReport report;
        try {
            report = JasperCompileManager.getInstance(context)
                    .compile(JRXmlLoader.load(context, new ByteArrayInputStream(specification.getTemplate())));
        } catch (JRException | JRRuntimeException e) {
            throw new ReportException("Cannot compile the report template: " + e.getMessage(), e);
        }
        Map<String, ReportTemplateParameter> parameters = new LinkedHashMap<>();
        for (JRParameter parameter : report.getParameters() == null ? new JRParameter[0] : report.getParameters()) {
            if (!parameter.isSystemDefined()) {
                parameters.put(parameter.getName(), new ReportTemplateParameter(parameter.getName(),
                        parameter.getValueClassName(), parameter.getDescription()));
            }
        }
        List<String> tablenames = new ArrayList<>();
        tablenames.add(report.getName());
        for (JRDataset dataset : report.getDatasets() == null ? new JRDataset[0] : report.getDatasets()) {
            tablenames.add(dataset.getName());
        }
        return new ReportTemplate(report.getName(), tablenames, parameters, specification.getType());
    }
}
