/*
 * Central registry the web UI reads from, exposed as a JMX managed resource. It holds three pieces
 * of state: the product group views, web view registrations by name, and CAR view resources by
 * URL. The six register and unregister methods are synchronized on the manager, so they run one at
 * a time, and the two maps are also synchronized wrappers. Service views are not stored: each
 * request rebuilds one from the stage descriptor provider's current stage metadata and servers.
 * Both setters must be called before getServiceView.
 */
package com.pb.spectrum.platform.server.config.core.webview.impl;

import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.service.ServiceNotFoundConfigurationException;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.api.webview.CarViewResource;
import com.pb.spectrum.platform.server.config.api.webview.ProductGroupView;
import com.pb.spectrum.platform.server.config.api.webview.RemoteServer;
import com.pb.spectrum.platform.server.config.api.webview.ServiceViewRegistration;
import com.pb.spectrum.platform.server.config.api.webview.WebViewConfigurationException;
import com.pb.spectrum.platform.server.config.api.webview.WebViewRegistration;
import com.pb.spectrum.platform.server.config.core.webview.WebViewConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=WebViewConfigurationManager", description = "Web View Configuration Manager")
public class WebViewConfigurationManagerImpl implements WebViewConfigurationManager {

	/**
	 * Base of every translation URL, followed by location, product group and product.
	 */
	private static final String VIEW_RESOURCE_URL = "services/rest/webview/resources/";
    private StageDescriptorProvider stageDescriptorProvider;
	private ServiceViewRegistrationBuilder serviceViewRegistrationBuilder;
	private ProductGroupViewRegistrations productGroupViewRegistrations;
	/**
	 * Registrations by name; a later registration with the same name replaces the earlier entry
	 * here.
	 */
	private Map<String, WebViewRegistration> webViews;
	/**
	 * Keyed by each resource's toUrl value, which readResource looks up directly.
	 */
	private Map<String, CarViewResource> carViewResources;

	public void setStageDescriptorProvider(StageDescriptorProvider stageDescriptorProvider) {
		this.stageDescriptorProvider = stageDescriptorProvider;
	}

	public void setServiceViewRegistrationBuilder(ServiceViewRegistrationBuilder serviceViewRegistrationBuilder) {
		this.serviceViewRegistrationBuilder = serviceViewRegistrationBuilder;
	}

	public WebViewConfigurationManagerImpl() {
		productGroupViewRegistrations = new ProductGroupViewRegistrations();
		webViews = Collections.synchronizedMap(new HashMap<>());
		carViewResources = Collections.synchronizedMap(new HashMap<>());
	}

	/**
	 * Builds a fresh view on every call. A missing stage becomes
	 * ServiceNotFoundConfigurationException, and a resource provider failure is wrapped as
	 * WebViewConfigurationException.
	 */
	@ManagedOperation(description = "Retrieve List of Service Views")
	@ManagedOperationParameters({ @ManagedOperationParameter(name = "name", description = "name of the service") })
	public ServiceViewRegistration getServiceView(final String name) throws ServiceNotFoundConfigurationException, WebViewConfigurationException {
		ServiceViewRegistration serviceView;
        try {
            serviceView = buildServiceView(name);
        } catch (ProductResourceConfigurationException e) {
            throw new WebViewConfigurationException(e);
        }
		if (serviceView == null) {
			throw new ServiceNotFoundConfigurationException("Unable to find service: " + name);
		}
		return serviceView;
	}

	@ManagedAttribute(description = "Retrieve List of Product Group Views")
	@SystemMethod
	public Collection<ProductGroupView> getProductViews() {
		// A copy, since the live view of the map cannot be sent over JMX.
		return new ArrayList<>(productGroupViewRegistrations.getProductViews());
	}

	/**
	 * Not synchronized, and an unknown or null group name creates the group as a side effect.
	 */
	public ProductGroupView getProductGroupView(String productGroup) {
		return productGroupViewRegistrations.getProductView(productGroup);
	}

	@Override
	public synchronized void registerWebView(WebViewRegistration webView) {
		if(webView != null) {
			// The map entry is replaced by name, while the group merge adds to what the group
			// already holds.
			webViews.put(webView.getName(), webView);
			productGroupViewRegistrations.addProductView(webView);
		}
	}
	
	@Override
	public synchronized void unregisterWebView(String webViewName) {
		if(webViewName != null) {
			// Removal uses the stored registration, so the view lists subtracted are the ones that
			// registration carried.
			WebViewRegistration webView = webViews.remove(webViewName);
			if(webView != null) {
				productGroupViewRegistrations.removeProductView(webView);
			}
		}
	}
	
	@Override
	public synchronized void registerService(String productGroup, String serviceName) {
		productGroupViewRegistrations.addServiceView(productGroup, serviceName);
	}
	
	@Override
	public synchronized void unregisterService(String serviceName) {
		productGroupViewRegistrations.removeServiceView(serviceName);
	}
	
	@Override
	public synchronized void registerCarViewResources(Set<CarViewResource> resources) {

	    for (CarViewResource resource : resources) {
            // The group is created if missing, and a URL already listed is not added again. So
            // several resources with the same location, group and product leave one entry.
            ProductGroupView productGroupView = productGroupViewRegistrations.getProductView(resource.getProductGroup());
            String url = translationUrl(resource);
            if (!productGroupView.getTranslationUrls().contains(url)){
                productGroupView.addTranslationUrl(url);    
            }
            // Every resource is stored even when its URL was already listed, and one with the same
            // toUrl replaces the earlier resource.
            carViewResources.put(resource.toUrl(), resource);
        }
	}
	
	@Override
	public synchronized void unregisterCarViewResourcesByLocation(String location) {
        // Iterates a snapshot, so entries can be removed from the live map during filtering.
        Set<CarViewResource> resources = new HashSet<>(carViewResources.values());
        resources.stream().filter(resource -> resource.getLocation().equals(location)).forEach( resource -> {
              carViewResources.remove(resource.toUrl());
              ProductGroupView productGroupView = productGroupViewRegistrations.getProductView(resource.getProductGroup());
              productGroupView.removeTranslationUrl(translationUrl(resource));
        });
	}

	/** The translation URL a resource's product group lists, built the same on registration and removal. */
	private static String translationUrl(CarViewResource resource) {
	    // For example, location "loc", group "g" and product "p" give
	    // "services/rest/webview/resources/loc/g/p".
	    return VIEW_RESOURCE_URL + resource.getLocation() + "/" + resource.getProductGroup() + "/" + resource.getProduct();
	}
	
	
	/**
	 * The path must equal a resource's toUrl exactly; unknown paths return null.
	 */
	public CarViewResource readResource(String path) {
	    return carViewResources.get(path);
	}
	
	@Override
    public Set<CarViewResource> listCarViewResources() {
        // A copy, so callers can iterate it while resources are registered or removed.
        return new HashSet<>(carViewResources.values());
    }

	/**
	 * Returns null when the provider has no stage by that name. Servers and the builder use the
	 * name held in the metadata, not the requested one.
	 */
	private ServiceViewRegistration buildServiceView(String name) throws ProductResourceConfigurationException {
		StageMetadata stageMetadata = stageDescriptorProvider.getStage(name);
		if (stageMetadata == null) {
			return null;
		}
		String stageName = stageMetadata.getName();
		// Each server is reduced to its id and name.
		List<RemoteServer> remoteServers = stageDescriptorProvider.getStageServers(stageName).stream()
				.map(server -> new RemoteServer(server.getId(), server.getName()))
				.collect(Collectors.toList());

		StageInterface stageInterface = stageMetadata.getStageInterface();
		return serviceViewRegistrationBuilder.build(stageName, stageInterface, remoteServers);
	}

}
