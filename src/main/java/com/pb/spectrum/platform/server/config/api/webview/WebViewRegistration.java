package com.pb.spectrum.platform.server.config.api.webview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The views a product brings with it, as read from its webview.json: the product group they join,
 * its service views, the metadata, tool, database resource, file server, resource connection and
 * entity property views (each kept as the JSON object it was given as), and the Angular modules,
 * script addresses and script modules the views need. The name is that of the archive the views
 * came from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebViewRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name is the key for registering and unregistering. The product name picks the group the
     * views join.
     */
    private String name;
    private String productName;
    private List<ServiceView> serviceViews = new ArrayList<>();
    /**
     * Each map is the JSON object as parsed. ProductGroupView drops a map that equals one it
     * already holds.
     */
    private List<Map<String, Object>> metadataViews = new ArrayList<>();
    private List<Map<String, Object>> toolViews = new ArrayList<>();
    private List<Map<String, Object>> databaseResourceViews = new ArrayList<>();
    private List<Map<String, Object>> fileServerViews = new ArrayList<>();
    private List<Map<String, Object>> resourceConnectionViews = new ArrayList<>();
    private List<Map<String, Object>> entityPropertiesViews = new ArrayList<>();
    private List<String> ngModules = new ArrayList<>();
    private List<String> javascriptUrls = new ArrayList<>();
    private List<String> javascriptModules = new ArrayList<>();

    /**
     * Jackson builds the registration through this constructor and the setters, and skips any JSON
     * field this class lacks.
     */
    public WebViewRegistration() {
    }

    /** The name the registration is kept and removed under: that of the archive it came from. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name of the product group the views join. */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /** The service views, in order; an empty list when none are set. */
    public List<ServiceView> getServiceViews() {
        return serviceViews;
    }

    /** Sets the service views; null clears them. */
    public void setServiceViews(List<ServiceView> serviceViews) {
        // A JSON null reaches this setter as null. It becomes a new empty list, so
        // ProductGroupView's adders and these getters never see null. A non-null list is kept, not
        // copied.
        this.serviceViews = serviceViews == null ? new ArrayList<>() : serviceViews;
    }

    /** The metadata views; an empty list when none are set. */
    public List<Map<String, Object>> getMetadataViews() {
        return metadataViews;
    }

    /** Sets the metadata views; null clears them. */
    public void setMetadataViews(List<Map<String, Object>> metadataViews) {
        this.metadataViews = metadataViews == null ? new ArrayList<>() : metadataViews;
    }

    /** The tool views; an empty list when none are set. */
    public List<Map<String, Object>> getToolViews() {
        return toolViews;
    }

    /** Sets the tool views; null clears them. */
    public void setToolViews(List<Map<String, Object>> toolViews) {
        this.toolViews = toolViews == null ? new ArrayList<>() : toolViews;
    }

    /** The database resource views; an empty list when none are set. */
    public List<Map<String, Object>> getDatabaseResourceViews() {
        return databaseResourceViews;
    }

    /** Sets the database resource views; null clears them. */
    public void setDatabaseResourceViews(List<Map<String, Object>> databaseResourceViews) {
        this.databaseResourceViews = databaseResourceViews == null ? new ArrayList<>() : databaseResourceViews;
    }

    /** The file server views; an empty list when none are set. */
    public List<Map<String, Object>> getFileServerViews() {
        return fileServerViews;
    }

    /** Sets the file server views; null clears them. */
    public void setFileServerViews(List<Map<String, Object>> fileServerViews) {
        this.fileServerViews = fileServerViews == null ? new ArrayList<>() : fileServerViews;
    }

    /** The resource connection views; an empty list when none are set. */
    public List<Map<String, Object>> getResourceConnectionViews() {
        return resourceConnectionViews;
    }

    /** Sets the resource connection views; null clears them. */
    public void setResourceConnectionViews(List<Map<String, Object>> resourceConnectionViews) {
        this.resourceConnectionViews = resourceConnectionViews == null ? new ArrayList<>() : resourceConnectionViews;
    }

    /** The entity property views; an empty list when none are set. */
    public List<Map<String, Object>> getEntityPropertiesViews() {
        return entityPropertiesViews;
    }

    /** Sets the entity property views; null clears them. */
    public void setEntityPropertiesViews(List<Map<String, Object>> entityPropertiesViews) {
        this.entityPropertiesViews = entityPropertiesViews == null ? new ArrayList<>() : entityPropertiesViews;
    }

    /** The names of the Angular modules the views need; an empty list when none are set. */
    public List<String> getNgModules() {
        return ngModules;
    }

    /** Sets the Angular module names; null clears them. */
    public void setNgModules(List<String> ngModules) {
        this.ngModules = ngModules == null ? new ArrayList<>() : ngModules;
    }

    /** The addresses of the scripts the views need; an empty list when none are set. */
    public List<String> getJavascriptUrls() {
        return javascriptUrls;
    }

    /** Sets the script addresses; null clears them. */
    public void setJavascriptUrls(List<String> javascriptUrls) {
        this.javascriptUrls = javascriptUrls == null ? new ArrayList<>() : javascriptUrls;
    }

    /** The names of the script modules the views need; an empty list when none are set. */
    public List<String> getJavascriptModules() {
        return javascriptModules;
    }

    /** Sets the script module names; null clears them. */
    public void setJavascriptModules(List<String> javascriptModules) {
        this.javascriptModules = javascriptModules == null ? new ArrayList<>() : javascriptModules;
    }
}
