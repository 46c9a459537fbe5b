package com.pb.spectrum.platform.server.config.api.webview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The view of one service in a product group: the service's name, the key of its label, and, for a
 * view a product supplies, the template the view is drawn with or the address of that template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceView implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ServiceView defines no equals, so lists compare views by identity; ProductGroupView finds a
     * view by its service name instead.
     */
    private String serviceName;
    private String label;
    private String template;
    private String templateUrl;

    /**
     * Jackson builds the view through this constructor and the setters, and skips any JSON field
     * this class lacks.
     */
    public ServiceView() {
    }

    public ServiceView(String serviceName, String label) {
        this.serviceName = serviceName;
        this.label = label;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /** The key the label of the view is looked up under. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The template the view is drawn with; null for a view made from the service alone. */
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /** The address of the template the view is drawn with; null for a view made from the service alone. */
    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }
}
