package com.pb.spectrum.platform.server.config.api.report;

import com.pb.spectrum.platform.server.common.reporting.ReportTemplateParameter;
import com.pb.spectrum.platform.server.common.reporting.ReportType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A registered report template: its name, where it comes from, the tables it reads, the parameters
 * a caller supplies, the data sets it is filled from, whether it carries its own query so that a
 * report can fetch its data without inputs from the dataflow, and for an imported template, the
 * template file itself.
 */
public class ReportTemplateConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ReportType type;
    private boolean hasEmbeddedQuery;
    /**
     * These three lists are never null: each setter turns null into an empty list.
     */
    private List<String> tablenames = new ArrayList<>();
    private List<ReportTemplateParameter> parameters = new ArrayList<>();
    private List<DataSetConfiguration> dataSets = new ArrayList<>();
    private byte[] template;

    /**
     * There is no equals or hashCode, so two templates with the same content stay distinct in sets
     * and maps.
     */
    public ReportTemplateConfiguration() {
    }

    /** The name of the template, which is also the name it is registered and stored under. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    /**
     * The is-plus-Has name gives a bean property named hasEmbeddedQuery; renaming this getter
     * renames that property.
     */
    public boolean isHasEmbeddedQuery() {
        return hasEmbeddedQuery;
    }

    public void setHasEmbeddedQuery(boolean hasEmbeddedQuery) {
        this.hasEmbeddedQuery = hasEmbeddedQuery;
    }

    /** The names of the tables the template reads; an empty list when none are set. */
    public List<String> getTablenames() {
        return tablenames;
    }

    /** Sets the table names, kept in a list of their own; null clears them. */
    public void setTablenames(Collection<String> tablenames) {
        this.tablenames = tablenames == null ? new ArrayList<>() : new ArrayList<>(tablenames);
    }

    /** The parameters a caller supplies, in order; an empty list when none are set. */
    public List<ReportTemplateParameter> getParameters() {
        return parameters;
    }

    /** Sets the parameters; null clears them. */
    public void setParameters(List<ReportTemplateParameter> parameters) {
        // Unlike the other list setters, this keeps the caller's list itself, so later changes to
        // that list show up here.
        this.parameters = parameters == null ? new ArrayList<>() : parameters;
    }

    /** The data sets the template is filled from, in order; an empty list when none are set. */
    public List<DataSetConfiguration> getDataSets() {
        return dataSets;
    }

    /** Sets the data sets, kept in a list of their own; null clears them. */
    public void setDataSets(Collection<DataSetConfiguration> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : new ArrayList<>(dataSets);
    }

    /** The template file as it was read; null when it was not kept. */
    public byte[] getTemplate() {
        return template;
    }

    public void setTemplate(byte[] template) {
        // The array is not copied on set or get, so writing into it afterwards, or into what
        // getTemplate returns, changes the stored template.
        this.template = template;
    }
}
