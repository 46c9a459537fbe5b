/*
 * Persisted pairing of a dataflow id with a report template name. It is stored as a node entity
 * indexed on both fields together and bound to XML under the same type name. The no-arg
 * constructor lets JAXB and similar frameworks create instances reflectively. The accessors set
 * and return the fields unchanged.
 */
package com.pb.spectrum.platform.server.config.core.dataflow.impl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import javax.xml.bind.annotation.XmlType;

/**
 * Represents a report template associated with a given dataflow.
 */
@NodeEntity(name = "DataflowReportTemplate")
@Indexes(@Index(fields = { "dataflowId", "reportTemplateName" }))
@XmlType(name = "DataflowReportTemplate")
public class DataflowReportTemplate {

    //--------------------------------------------------------------------------
    // Instance variables
    @Id(autoGenerate = true) private String id;
    // These property names match the index field names declared on the class, so renaming one
    // means updating the @Indexes entry too.
    @Property(name = "dataflowId") private String dataflowId;
    @Property(name = "reportTemplateName") private String reportTemplateName;

    //--------------------------------------------------------------------------
    // Constructor

    /**
     * No-arg constructor
     */
    public DataflowReportTemplate() { }

    // The id stays unset here; the @Id annotation marks it for generation.
    public DataflowReportTemplate(final String dataflowId, final String reportTemplateName) {
        this.dataflowId = dataflowId;
        this.reportTemplateName = reportTemplateName;
    }

    //--------------------------------------------------------------------------
    // Accessors

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getDataflowId() {
        return dataflowId;
    }

    public void setDataflowId(final String dataflowId) {
        this.dataflowId = dataflowId;
    }

    public String getReportTemplateName() {
        return reportTemplateName;
    }

    public void setReportTemplateName(final String reportTemplateName) {
        this.reportTemplateName = reportTemplateName;
    }
}
