/*
 * Turns a stage's interface metadata into a ServiceViewRegistration for the web UI. Each option
 * becomes an OptionView placed by its category, group, section and column. Its legal values are
 * the option's own, plus, when the option names a product, that product's resources listed by the
 * provider and sorted by name. The widget type comes first from the declared type, then from the
 * legal values, then from whether the default, minimum or maximum parses as a number. The provider
 * must be set before build runs on any option that names a product.
 */
package com.pb.spectrum.platform.server.config.core.webview.impl;

import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceDescriptor;
import com.pb.spectrum.platform.server.config.api.webview.OptionView;
import com.pb.spectrum.platform.server.config.api.webview.RemoteServer;
import com.pb.spectrum.platform.server.config.api.webview.ServiceViewRegistration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ServiceViewRegistrationBuilder {
    private static final String OPTION_TYPE_TEXT = "text";
    private static final String OPTION_TYPE_CHECKBOX = "checkbox";
    private static final String OPTION_TYPE_RADIO = "radio";
    private static final String OPTION_TYPE_LIST = "list";
    private static final String OPTION_TYPE_DROPDOWN = "dropdown";
    private static final String OPTION_TYPE_MULTISELECT = "multiselect";
    private static final String OPTION_TYPE_STRING = "string";
    private static final String OPTION_TYPE_INTEGER = "integer";
    private static final String OPTION_TYPE_DECIMAL = "decimal";
    
    /**
     * The one declared option type that determineType maps straight to a list widget.
     */
    public static final String OPTION_TYPE_DATABASERESOURCE = "databaseresource";
    
    /**
     * Used to list the product resources offered as legal values of an option.
     */
    private ProductResourceConfigurationProvider productResourceConfigurationProvider;

	public void setProductResourceConfigurationProvider(
			ProductResourceConfigurationProvider productResourceConfigurationProvider) {
		this.productResourceConfigurationProvider = productResourceConfigurationProvider;
	}

	/**
	 * An interface with no options still yields a view, which carries the port schemas if there
	 * are any.
	 */
	public ServiceViewRegistration build(String serviceName, StageInterface stageInterface, List<RemoteServer> remoteServers) throws ProductResourceConfigurationException {
		ServiceViewRegistration serviceView = new ServiceViewRegistration(serviceName, remoteServers);
		for (Option option : stageInterface.getOptions()) {
			OptionView optionView = createOptionView(option);
			serviceView.getCategory(option.getCategoryId())
				.getGroup(option.getGroupId())
				.getSection(option.getSectionId())
				.getColumn(option.getColumn()).addOption(optionView);
		}
		// Only the first port's schema is used. When there are no ports, the schema is left unset.
		if (stageInterface.getInputPorts() != null && stageInterface.getInputPorts().size() > 0) {
			serviceView.setInputSchema(stageInterface.getInputPorts().get(0).getSchema());
		}
		if (stageInterface.getOutputPorts() != null && stageInterface.getOutputPorts().size() > 0) {
			serviceView.setOutputSchema(stageInterface.getOutputPorts().get(0).getSchema());
		}
		return serviceView;
	}

	private OptionView createOptionView(Option option) {

		List<LegalValue> legalValues = new ArrayList<LegalValue>();
		// Declared values are wrapped without a remote server id.
		for (LegalValue legalValue : option.getLegalValues()) {
		    legalValues.add(new LegalValueView(legalValue));
		}
		if (option.getProduct() != null) {
		    Collection<ProductResourceDescriptor> descriptors = null;
		    // A lookup failure leaves only the declared values rather than failing the whole view.
		    try {
		        descriptors = productResourceConfigurationProvider.listProductResourceDescriptors(option.getProduct(), option.getModule());
		    } catch (ProductResourceConfigurationException e) {
		        descriptors = Collections.emptySet(); // best attempt
		    }
		    // Each resource name serves as value, label and label id, with the resource's remote
		    // server id attached. For example, resources "b" and "a" are appended as "a" then "b",
		    // after the declared values.
		    legalValues.addAll(descriptors.stream()
	            .sorted((o1, o2) -> o1.getName().compareTo(o2.getName()))
		        .map(resource -> new LegalValueView(resource.getName(), resource.getName(), resource.getName(), resource.getRemoteServerId())).collect(Collectors.toList()));		    
		}

		String type = determineType(option);
		return new OptionView(option, legalValues, type);
	}

	
	/**
	 * The order of checks matters: a null type gives text, and a database resource type gives
	 * list, even when legal values exist.
	 */
	private String determineType(Option option) {
		if (option.getType() == null) {
			return OPTION_TYPE_TEXT;
		}
		if (option.getType().equals(OPTION_TYPE_DATABASERESOURCE)) {
			return OPTION_TYPE_LIST;
		}
		// User specified legal values is our first sniff at what the UI component should be.
		if (option.getLegalValues() != null && option.getLegalValues().size() > 0) {
			List<LegalValue> legalValues = option.getLegalValues();
			// Multiselect wins whatever the count. Otherwise 7 or more values give a dropdown, 1
			// gives text, 2 gives a checkbox or radio, and 3 to 6 give radio.
			if (option.isMultiselect()) {
				return OPTION_TYPE_MULTISELECT;
			} else if (legalValues.size() >= 7) {
				return OPTION_TYPE_DROPDOWN;
			} else if (legalValues.size() == 1) {
				return OPTION_TYPE_TEXT;
			} else if (legalValues.size() == 2) {
				// Compared case-insensitively, so values "y" and "n" give a checkbox, while "Yes"
				// and "No" give radio.
				Set<String> values = option.getLegalValues().stream()
						.map(legalValue -> legalValue.getValue().toUpperCase())
						.collect(Collectors.toSet());
				if (values.contains("Y") && values.contains("N")) {
					return OPTION_TYPE_CHECKBOX;
				}
				return OPTION_TYPE_RADIO;
			} else {
				return OPTION_TYPE_RADIO;
			}
		}

		// Otherwise infer a numeric type from the default, minimum or maximum value.
		if (isNumber(option.getDefaultValue())) {
			return option.getDefaultValue().contains(".") ? OPTION_TYPE_DECIMAL : OPTION_TYPE_INTEGER;
		} else if (isNumber(option.getMinValue())) {
			return option.getMinValue().contains(".") ? OPTION_TYPE_DECIMAL : OPTION_TYPE_INTEGER;
		} else if (isNumber(option.getMaxValue())) {
			return option.getMaxValue().contains(".") ? OPTION_TYPE_DECIMAL : OPTION_TYPE_INTEGER;
		} else {
			return OPTION_TYPE_TEXT;
		}
	}

	/**
	 * Tries Integer, then Double. So "1e3" and "NaN" count as numbers, while blank or null values
	 * do not; "1e3" has no dot and is then typed integer.
	 */
	private boolean isNumber(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A legal value that can also carry the remote server id of its resource. The id is null when
	 * built from a declared value alone.
	 */
	public static class LegalValueView extends LegalValue {
	    private String remoteServerId;

	    public LegalValueView(LegalValue legalValue) {
	        super(legalValue);
	    }
	    public LegalValueView(LegalValue legalValue, String remoteServerId) {
	        super(legalValue);
	        this.remoteServerId = remoteServerId;
	    }
	    
	    
	    public LegalValueView(String value, String label, String labelId, String remoteServerId) {
	        super(value, label, labelId);
	        this.remoteServerId = remoteServerId;
	    }
	    public String getRemoteServerId() {
	        return remoteServerId;
	    }
	    
	}
}
