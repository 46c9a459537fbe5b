package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.dcg.stage.metadata.DependentOption;
import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>OptionDefinitionMarshaller</code> object is responsible
 * for marshalling a <code>Option</code> object into XML.
 * 
 */
public class OptionDefinitionMarshaller extends AbstractMarshaller
		implements Marshaller<Option>, DataflowOptionXML {

	/**
	 * The behavior for marshalling the <code>Option</code> object 
	 */
	@Override
	public void marshall(Option option, Node parentElement)
			throws MarshallerException {
		// Child elements are written in a fixed order, whatever values they hold.
		Element rootElement = addElement(parentElement, "option");
		
		addElement(rootElement, "name", option.getName());
		addElement(rootElement, "type", option.getType());
		addElement(rootElement, "label", option.getLabel());
		addElement(rootElement, "label_id", option.getLabelId());
		addElement(rootElement, "description", option.getDescription());
		addElement(rootElement, "description_id", option.getDescriptionId());
		addElement(rootElement, "default_value", option.getDefaultValue());
		addElement(rootElement, "min_value", option.getMinValue());
		addElement(rootElement, "max_value", option.getMaxValue());
		addLegalValuesElement(rootElement, "legal_values", option.getLegalValues());
		addDependentOptionElement(rootElement, "dependent_option", option.getDependentOption());
	}

	/**
	 * Add the legal values to the option xml
	 * 
	 * @param rootElement, the parent element
	 * @param elementName, the name of the root element
	 * @param legalValues, the collection of legal values
	 */
	private void addLegalValuesElement(Element rootElement, String elementName,
			List<LegalValue> legalValues) {
		// A null legal values list writes nothing, while an empty list writes an empty
		// legal_values element.
		if (legalValues != null) {
			Element legalValuesElement = addElement(rootElement, elementName, null);
			
			for (LegalValue legalValue : legalValues) {
				Element legalValueElement = addElement(legalValuesElement, "legal_value", null);
				
				addElement(legalValueElement, "value", legalValue.getValue());
				addElement(legalValueElement, "label", legalValue.getLabel());
				addElement(legalValueElement, "label_id", legalValue.getLabelId());
			}
		}
	}

	/**
	 * Add the dependent option to the xml
	 * 
	 * @param rootElement, the parent element
	 * @param elementName, the name of the root element
	 * @param dependentOption, the dependent option
	 */
	private void addDependentOptionElement(Element rootElement, String elementName,
			DependentOption dependentOption) {
		// The dependent option element is written only when a dependent option is present.
		if (dependentOption != null) {
			Element dependentOptionElement = addElement(rootElement, elementName, null);
			
			addElement(dependentOptionElement, "name", dependentOption.getName());
			addElement(dependentOptionElement, "enabled_value", dependentOption.getEnabledValue());
		}
	}
}
