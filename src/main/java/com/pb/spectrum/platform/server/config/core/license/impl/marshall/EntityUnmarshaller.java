/*
 * Dispatches an entity element to the unmarshaller registered for its element name, covering
 * license info, module, feature, mode, both restriction kinds and the four reference kinds.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EntityUnmarshaller extends MarshallerBase implements Unmarshaller {
	public static final String ENTITY_ELEMENT = "entity";
	
	/**
	 * Keyed by XML element name; filled once in the constructor and only read afterwards.
	 */
	private Map<String, Unmarshaller> unmarshallers = new HashMap<String, Unmarshaller>();
	
	public EntityUnmarshaller() {
		unmarshallers.put("license", new LicenseInfoUnmarshaller());
		unmarshallers.put("module", new ModuleUnmarshaller());
		unmarshallers.put("feature", new FeatureUnmarshaller());
		unmarshallers.put("mode", new ModeUnmarshaller());
		unmarshallers.put("usage_restriction", new UsageRestrictionUnmarshaller());
		unmarshallers.put(ExpirationRestrictionMarshaller.ROOT_ELEMENT, new ExpirationRestrictionUnmarshaller());
		// Each of the four reference names gets its own EntityRefUnmarshaller, which branches on
		// the element name again to pick the reference class.
		unmarshallers.put(EntityRefUnmarshaller.MODULE_REF_ELEMENT, new EntityRefUnmarshaller());
		unmarshallers.put(EntityRefUnmarshaller.MODE_REF_ELEMENT, new EntityRefUnmarshaller());
		unmarshallers.put(EntityRefUnmarshaller.FEATURE_REF_ELEMENT, new EntityRefUnmarshaller());
		unmarshallers.put(EntityRefUnmarshaller.RESTRICTION_REF_ELEMENT, new EntityRefUnmarshaller());
	}

	/**
	 * @see Unmarshaller#unmarshall(Node, Map)
	 */
	public Object unmarshall(Node node, Map context) throws LicenseConfigurationException {
		Element entityElement = (Element) node;
		String entityName = entityElement.getNodeName();
		
		Unmarshaller unmarshaller = unmarshallers.get(entityName);
		
		// An element name with no registered entry fails here instead of being skipped.
		if (unmarshaller == null) {
			throw new LicenseMarshallException("Unable to find unmarshaller for entity type: " + entityName);
		}
		
		return unmarshaller.unmarshall(node, context);
	}
}
