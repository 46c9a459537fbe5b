// Stand-in for the platform's ReportTemplateDefinition: a report template as it is stored - by its id
// (the report's name), its template file (a JRXML document; none for a template not imported) and
// where it comes from.
package com.pb.spectrum.platform.server.common.reporting;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

@NodeEntity(name = "ReportTemplate")
public class ReportTemplateDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Property(name = "id")
    private String id;

    @Property(name = "template")
    private byte[] template;

    @Property(name = "type")
    private ReportType type;

    public ReportTemplateDefinition() {
    }

    public ReportTemplateDefinition(String id, byte[] template, ReportType type) {
        this.id = id;
        this.template = template;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getTemplate() {
        return template;
    }

    public void setTemplate(byte[] template) {
        this.template = template;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }
}
