/*
 * Bridges stage descriptor events to the web view configuration. A registered service stage is
 * added as a service view under its product group, and an unregistered one is removed by name.
 * Stages that are not services are only logged. start must run after both setters, and stop undoes
 * the two subscriptions start made.
 */
package com.pb.spectrum.platform.server.config.core.webview.impl;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;
import com.pb.spectrum.platform.server.config.api.webview.WebViewConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorRegisteredEvent;
import com.pb.spectrum.platform.server.config.core.stage.StageDescriptorUnregisteredEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewEventListener implements EventListener<StageDescriptorEvent> {
	private static final Logger logger = LoggerFactory.getLogger(WebViewEventListener.class);
    private ProductEventRuntimePublisher eventDispatcher;
    private WebViewConfigurationProvider webViewConfigurationProvider;

	public void setEventDispatcher(ProductEventRuntimePublisher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	public void setWebViewConfigurationProvider(WebViewConfigurationProvider webViewConfigurationProvider) {
		this.webViewConfigurationProvider = webViewConfigurationProvider;
	}

	/**
	 * One subscription per event class, and stop removes the same two.
	 */
	public void start() {
		eventDispatcher.registerListener(this, StageDescriptorRegisteredEvent.class);
		eventDispatcher.registerListener(this, StageDescriptorUnregisteredEvent.class);
	}

	public void stop() {
		eventDispatcher.unregisterListener(this, StageDescriptorRegisteredEvent.class);
		eventDispatcher.unregisterListener(this, StageDescriptorUnregisteredEvent.class);
	}

	@Override
	public void handleEvent(StageDescriptorEvent event) {
		// Any other StageDescriptorEvent subclass falls through both branches and is ignored.
		if (event instanceof StageDescriptorRegisteredEvent) {
			logger.debug("Registering stage web view: {}" , event);
			final StageMetadata stageMetadata = event.getStageMetadata();
			if (stageMetadata.isService()) {
				webViewConfigurationProvider.registerService(stageMetadata.getProductGroup(), stageMetadata.getName());
			}
		} else if (event instanceof StageDescriptorUnregisteredEvent) {
			logger.debug("Unregistering stage web view: {}" , event);
			// Only the name is passed; no product group is needed to remove the service.
			if (event.getStageMetadata().isService()) {
				String serviceName = event.getStageMetadata().getName();
				webViewConfigurationProvider.unregisterService(serviceName);
			}
		}
	}
}
