/*
 * Writes a full restriction by handing it to the usage or expiration restriction marshaller
 * registered for its runtime class.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;
import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class RestrictionMarshaller extends MarshallerBase implements Marshaller {

	private Map marshallerMap = new HashMap();

	public RestrictionMarshaller() {
		marshallerMap.put(UsageRestriction.class, new UsageRestrictionMarshaller());
		marshallerMap.put(ExpirationRestriction.class, new ExpirationRestrictionMarshaller());
	}

	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		// The lookup uses the exact getClass(), so a subclass of a registered type has no entry
		// and gets LicenseMarshallException; a null object throws NullPointerException here.
		Marshaller restrictionMarshaller = (Marshaller)marshallerMap.get(object.getClass());
		if (restrictionMarshaller == null) {
			throw new LicenseMarshallException("Unable to find marshaller for restriction type: " + object.getClass()); 
		}
		restrictionMarshaller.marshall(object, parent);
	}

}
