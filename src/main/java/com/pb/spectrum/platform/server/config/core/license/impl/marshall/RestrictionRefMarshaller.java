/*
 * Writes a reference to a restriction rather than its content, by passing it to the per-type
 * reference marshaller registered for its runtime class, such as UsageRestrictionRefMarshaller.
 * ModeMarshaller uses it so that a mode names its restrictions by id.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;
import com.pb.spectrum.platform.server.config.api.license.Restriction;
import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class RestrictionRefMarshaller extends MarshallerBase implements Marshaller {

	public static final String ROOT_ELEMENT = "restriction_ref";		
	public static final String IDREF_ATTRIBUTE = "idref";

	private Map restrictionRefMarshallers = new HashMap();

	public RestrictionRefMarshaller() {
		restrictionRefMarshallers.put(UsageRestriction.class, new UsageRestrictionRefMarshaller());
		restrictionRefMarshallers.put(ExpirationRestriction.class, new ExpirationRestrictionRefMarshaller());
	}

	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		assert object instanceof Restriction;

		Restriction restriction = (Restriction)object;
		// Only the exact class matches, so subclasses of the registered types are rejected; the
		// error message reports the restriction's getType() rather than its class.
		Marshaller restrictionRefMarshaller = (Marshaller)restrictionRefMarshallers.get(object.getClass());
		if (restrictionRefMarshaller == null) {
			throw new LicenseMarshallException("Unable to locate marshaller for restriction of type: " + restriction.getType()); 
		}
		restrictionRefMarshaller.marshall(restriction, parent);
	}

}
