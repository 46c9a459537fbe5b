/*
 * Keeps an in-memory map from product group name to ProductGroupView and builds it up as services
 * and web view registrations arrive. Groups are created lazily on first lookup, and a null group
 * name falls into "Other Services". Label keys come from the group and service names, lowercased
 * with spaces removed, between the products namespace and ".label". A web view registration either
 * seeds a new group or has its view lists appended to an existing one, and removal subtracts the
 * same lists again. The map is a plain HashMap with no locking of its own.
 */
package com.pb.spectrum.platform.server.config.core.webview.impl;

import com.pb.spectrum.platform.server.config.api.webview.ProductGroupView;
import com.pb.spectrum.platform.server.config.api.webview.ServiceView;
import com.pb.spectrum.platform.server.config.api.webview.WebViewRegistration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProductGroupViewRegistrations {

	
	/**
	 * Prefix of every label key. For example, group "Data Quality" gives
	 * "pb.products.dataquality.label".
	 */
	public static final String PRODUCT_GROUP_NAMESPACE = "pb.products.";
	public static final String LABEL = ".label";
	/**
	 * Keyed by the group name exactly as given, not converted, so names that differ only in case
	 * or spaces are separate groups.
	 */
	private Map<String, ProductGroupView> productViews = new HashMap<String, ProductGroupView>();

	/**
	 * Get the product group view with the given name, creating it if needed.
	 * A null name maps to the "Other Services" group.
	 */
	public ProductGroupView getProductView(String productGroupName) {
		if (productGroupName == null) {
			productGroupName = "Other Services";
		}
		ProductGroupView productGroupView = productViews.get(productGroupName);
		if (productGroupView == null) {
			// A miss creates and stores the group, so every name, including null, yields a group
			// that later lookups return.
			productGroupView = addProductView(productGroupName);
		}
		return productGroupView;
	}

	/**
	 * Add a grouping node of product which may consist of multiple services.
	 */
	public ProductGroupView addProductView(String productGroupName, String productGroupLabel) {
		// An existing group wins, and the label passed here is then ignored.
		ProductGroupView productView = productViews.get(productGroupName);
		if (productView != null) {
			return productView;
		}
		productView = new ProductGroupView(productGroupName, productGroupLabel);
		productViews.put(productGroupName, productView);
		return productView;
	}

	/**
	 * Add a grouping node of product which may consist of multiple services.
	 */
	public ProductGroupView addProductView(String productGroupName) {
		// Needed even after getProductView's own check, because direct callers can pass null and
		// convertName asserts a non-null name.
		productGroupName = productGroupName != null ? productGroupName : "Other Services";
		return addProductView(productGroupName, PRODUCT_GROUP_NAMESPACE + convertName(productGroupName) + LABEL);
	}
	
	/**
	 * A new group is built straight from the registration. Otherwise each of the registration's
	 * view lists is appended to the existing group.
	 */
	public ProductGroupView addProductView(WebViewRegistration webView) {
		ProductGroupView productView = productViews.get(webView.getProductName());
		if(productView == null) {
			productView = new ProductGroupView(webView);
			productViews.put(webView.getProductName(), productView);
		} else {
			productView.addServiceViews(webView.getServiceViews());
			productView.addMetadataViews(webView.getMetadataViews());
			productView.addToolViews(webView.getToolViews());
			productView.addDatabaseResourceViews(webView.getDatabaseResourceViews());
			productView.addFileServerViews(webView.getFileServerViews());
			productView.addNgModules(webView.getNgModules());
			productView.addJavascriptUrls(webView.getJavascriptUrls());
			productView.addJavascriptModules(webView.getJavascriptModules());
			productView.addResourceConnectionViews(webView.getResourceConnectionViews());
			productView.addEntityPropertiesViews(webView.getEntityPropertiesViews());
		}
		return productView;
	}
	
	public void removeProductView(WebViewRegistration webView) {
		ProductGroupView productGroupView = getProductView(webView.getProductName()); 
		if(productGroupView == null) {
			return;
		}
		// Service views are removed by service name. The lists below are removed by element
		// equality: remove drops one match per element, and removeAll drops every match.
		if(webView.getServiceViews() != null) {
			webView.getServiceViews().stream().forEach(serviceView -> {
				productGroupView.removeServiceView(serviceView.getServiceName());
			});
		}
		if(webView.getMetadataViews() != null) {
			webView.getMetadataViews().stream().forEach(metadataView -> {
				productGroupView.getMetadataViews().remove(metadataView);
			});
		}
		if(webView.getToolViews() != null) {
			webView.getToolViews().stream().forEach(toolView -> {
				productGroupView.getToolViews().remove(toolView);
			});
		}
		if(webView.getDatabaseResourceViews() != null) {
			webView.getDatabaseResourceViews().stream().forEach(resourceView -> {
				productGroupView.getDatabaseResourceViews().remove(resourceView);
			});
		}
		if(webView.getFileServerViews() != null) {
			webView.getFileServerViews().stream().forEach(fileServerView -> {
				productGroupView.getFileServerViews().remove(fileServerView);
			});
		}
		if(webView.getResourceConnectionViews() != null) {
			productGroupView.getResourceConnectionViews().removeAll(webView.getResourceConnectionViews());
		}
		if(webView.getEntityPropertiesViews() != null) {
			productGroupView.getEntityPropertiesViews().removeAll(webView.getEntityPropertiesViews());
		}
		// These removals guard both the group's list and the registration's list against null.
		if(productGroupView.getNgModules() != null && webView.getNgModules() != null) {
			productGroupView.getNgModules().removeAll(webView.getNgModules());
		}
		if(productGroupView.getJavascriptUrls() != null && webView.getJavascriptUrls() != null) {
			productGroupView.getJavascriptUrls().removeAll(webView.getJavascriptUrls());
		}
		if(productGroupView.getJavascriptModules() != null && webView.getJavascriptModules() != null) {
			productGroupView.getJavascriptModules().removeAll(webView.getJavascriptModules());
		}
	}
	
	/**
	 * Add a new service to the appropriate product group node or to the default "Other Services" product group
	 * node if product group name is null or blank. Returns the existing view if the service is already registered.
	 */
	public ServiceView addServiceView(String productGroupName, String serviceName) {
		// A service name is unique across all groups. If any group already holds it, that view is
		// returned and the group argument is ignored.
		ServiceView serviceView = getServiceView(serviceName);
		if (getServiceView(serviceName) != null) {
			return serviceView;
		}

		// Blank names such as "  " also go to "Other Services", whereas getProductView maps only
		// null there.
		productGroupName = productGroupName != null && !productGroupName.trim().isEmpty() ? productGroupName : "Other Services";
		ProductGroupView productView = getProductView(productGroupName);
		// For example, group "Data Quality" with service "Validate Address" gives
		// "pb.products.dataquality.validateaddress.label".
		return productView.addServiceView(serviceName, PRODUCT_GROUP_NAMESPACE + convertName(productGroupName) + "." + convertName(serviceName) + LABEL);
	}

	/**
	 * Visits every group, so a name held in several groups is removed from each. A view with a
	 * template or template URL is kept.
	 */
	public void removeServiceView(String serviceName) {
		for (ProductGroupView productView : productViews.values()) {
			ServiceView serviceView = productView.getServiceView(serviceName);
			if (serviceView != null) {
				if (serviceView.getTemplate() == null && serviceView.getTemplateUrl() == null) {
					productView.removeServiceView(serviceName);
				}
			}
		}

	}

	/**
	 * The live values view of the map, so later additions and removals show through it.
	 */
	public Collection<ProductGroupView> getProductViews() {
		return productViews.values();
	}

	/**
	 * Linear scan over all groups that returns the first match in the map's iteration order, or
	 * null.
	 */
	private ServiceView getServiceView(String serviceName) {
		Collection<ProductGroupView> productGroupViews = productViews.values();
		for (ProductGroupView productView : productGroupViews) {
			ServiceView serviceView = productView.getServiceView(serviceName);
			if (serviceView != null) {
				return serviceView;
			}
		}
		return null;
	}

	/**
	 * Only spaces are removed, not tabs or other whitespace. The assertion runs only when
	 * assertions are enabled; otherwise a null name fails at toLowerCase.
	 */
	private String convertName(String name) {
		assert(name != null) : "Name cannot be null";

		return name.toLowerCase().replace(" ", "");
	}
}
