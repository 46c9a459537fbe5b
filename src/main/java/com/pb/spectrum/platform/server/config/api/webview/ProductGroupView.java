package com.pb.spectrum.platform.server.config.api.webview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A product group as the views show it: its name, the key of its label, the views of its services,
 * the other views its products bring, the scripts those views need, and the addresses of its
 * translations. Views added again are not repeated.
 */
public class ProductGroupView implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    /**
     * No setter replaces these lists, so they start empty and stay non-null. The getters hand out
     * these very lists, so a change made through a getter changes the group.
     */
    private List<ServiceView> serviceViews = new ArrayList<>();
    private List<Map<String, Object>> metadataViews = new ArrayList<>();
    private List<Map<String, Object>> toolViews = new ArrayList<>();
    private List<Map<String, Object>> databaseResourceViews = new ArrayList<>();
    private List<Map<String, Object>> fileServerViews = new ArrayList<>();
    private List<Map<String, Object>> resourceConnectionViews = new ArrayList<>();
    private List<Map<String, Object>> entityPropertiesViews = new ArrayList<>();
    private List<String> ngModules = new ArrayList<>();
    private List<String> javascriptUrls = new ArrayList<>();
    private List<String> javascriptModules = new ArrayList<>();
    private List<String> translationUrls = new ArrayList<>();

    public ProductGroupView() {
    }

    public ProductGroupView(String name, String label) {
        this.name = name;
        this.label = label;
    }

    /**
     * A group named after the registration's product, holding the registration's views. Its label
     * key is made from the name as for any group: "pb.products." + the name in lower case without
     * spaces + ".label".
     */
    public ProductGroupView(WebViewRegistration webView) {
        // A null product name gives a null label key, since toLowerCase would otherwise fail on
        // null. For example, "Data Quality" gives "pb.products.dataquality.label".
        this(webView.getProductName(), webView.getProductName() == null ? null
                : "pb.products." + webView.getProductName().toLowerCase().replace(" ", "") + ".label");
        // Each kind of view goes to its own list, so the order of these calls does not matter. A
        // registration carries no translation addresses; addTranslationUrl adds them one at a
        // time.
        addServiceViews(webView.getServiceViews());
        addMetadataViews(webView.getMetadataViews());
        addToolViews(webView.getToolViews());
        addDatabaseResourceViews(webView.getDatabaseResourceViews());
        addFileServerViews(webView.getFileServerViews());
        addResourceConnectionViews(webView.getResourceConnectionViews());
        addEntityPropertiesViews(webView.getEntityPropertiesViews());
        addNgModules(webView.getNgModules());
        addJavascriptUrls(webView.getJavascriptUrls());
        addJavascriptModules(webView.getJavascriptModules());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The key the label of the group is looked up under. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The service views, in the order they were added; an empty list for none. */
    public List<ServiceView> getServiceViews() {
        return serviceViews;
    }

    /**
     * @return the view of the named service, or null when the group has none
     */
    public ServiceView getServiceView(String serviceName) {
        // This scans in order and returns the first match. A null name matches a view whose
        // service name is null.
        for (ServiceView serviceView : serviceViews) {
            if (Objects.equals(serviceView.getServiceName(), serviceName)) {
                return serviceView;
            }
        }
        return null;
    }

    /**
     * Adds a view for the service with the given label key.
     *
     * @return the new view, or the view the service has already
     */
    public ServiceView addServiceView(String serviceName, String label) {
        // When the service already has a view, the given label is ignored and the existing view
        // keeps its own.
        ServiceView serviceView = getServiceView(serviceName);
        if (serviceView == null) {
            serviceView = new ServiceView(serviceName, label);
            serviceViews.add(serviceView);
        }
        return serviceView;
    }

    /**
     * Adds the service views; one for a service that has a view already takes its place. Null adds
     * nothing.
     */
    public void addServiceViews(Collection<ServiceView> views) {
        if (views == null) {
            return;
        }
        for (ServiceView view : views) {
            // ServiceView does not override equals, so indexOf finds the very view getServiceView
            // returned. The new view takes that view's position, which keeps the list order. If
            // the collection names a service twice, the later view wins.
            ServiceView existing = getServiceView(view.getServiceName());
            if (existing == null) {
                serviceViews.add(view);
            } else {
                serviceViews.set(serviceViews.indexOf(existing), view);
            }
        }
    }

    /** Removes the view of the named service; a service without one changes nothing. */
    public void removeServiceView(String serviceName) {
        // This removes every view with that name, although the adders keep at most one view per
        // name.
        serviceViews.removeIf(serviceView -> Objects.equals(serviceView.getServiceName(), serviceName));
    }

    /** The metadata views; an empty list for none. */
    public List<Map<String, Object>> getMetadataViews() {
        return metadataViews;
    }

    public void addMetadataViews(Collection<Map<String, Object>> views) {
        addAbsent(metadataViews, views);
    }

    /** The tool views; an empty list for none. */
    public List<Map<String, Object>> getToolViews() {
        return toolViews;
    }

    public void addToolViews(Collection<Map<String, Object>> views) {
        addAbsent(toolViews, views);
    }

    /** The database resource views; an empty list for none. */
    public List<Map<String, Object>> getDatabaseResourceViews() {
        return databaseResourceViews;
    }

    public void addDatabaseResourceViews(Collection<Map<String, Object>> views) {
        addAbsent(databaseResourceViews, views);
    }

    /** The file server views; an empty list for none. */
    public List<Map<String, Object>> getFileServerViews() {
        return fileServerViews;
    }

    public void addFileServerViews(Collection<Map<String, Object>> views) {
        addAbsent(fileServerViews, views);
    }

    /** The resource connection views; an empty list for none. */
    public List<Map<String, Object>> getResourceConnectionViews() {
        return resourceConnectionViews;
    }

    public void addResourceConnectionViews(Collection<Map<String, Object>> views) {
        addAbsent(resourceConnectionViews, views);
    }

    /** The entity property views; an empty list for none. */
    public List<Map<String, Object>> getEntityPropertiesViews() {
        return entityPropertiesViews;
    }

    public void addEntityPropertiesViews(Collection<Map<String, Object>> views) {
        addAbsent(entityPropertiesViews, views);
    }

    /** The names of the Angular modules the views need; an empty list for none. */
    public List<String> getNgModules() {
        return ngModules;
    }

    public void addNgModules(Collection<String> modules) {
        addAbsent(ngModules, modules);
    }

    /** The addresses of the scripts the views need; an empty list for none. */
    public List<String> getJavascriptUrls() {
        return javascriptUrls;
    }

    public void addJavascriptUrls(Collection<String> urls) {
        addAbsent(javascriptUrls, urls);
    }

    /** The names of the script modules the views need; an empty list for none. */
    public List<String> getJavascriptModules() {
        return javascriptModules;
    }

    public void addJavascriptModules(Collection<String> modules) {
        addAbsent(javascriptModules, modules);
    }

    /** The addresses the group's translations are read from; an empty list for none. */
    public List<String> getTranslationUrls() {
        return translationUrls;
    }

    /** Adds the address after the others, unless the group has it already. */
    public void addTranslationUrl(String url) {
        // The match is exact and case-sensitive. A null address is added once, like any other
        // address.
        if (!translationUrls.contains(url)) {
            translationUrls.add(url);
        }
    }

    /** Removes the address; one the group does not have changes nothing. */
    public void removeTranslationUrl(String url) {
        // Only the first equal address is removed; addTranslationUrl never stores a second one.
        translationUrls.remove(url);
    }

    /** Appends the items the list does not hold yet, in their order; null adds nothing. */
    private static <T> void addAbsent(List<T> target, Collection<? extends T> items) {
        if (items == null) {
            return;
        }
        // Maps compare by their entries, so two JSON objects with the same content count as one.
        // For example, adding [b, c, c] to [a, b] gives [a, b, c].
        for (T item : items) {
            if (!target.contains(item)) {
                target.add(item);
            }
        }
    }
}
