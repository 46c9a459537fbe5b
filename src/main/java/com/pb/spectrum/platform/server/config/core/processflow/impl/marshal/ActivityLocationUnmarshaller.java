/*
 * Rebuilds activity interface locations from the elements that ActivityLocationMarshaller writes.
 * Every location read is cached by its id for the life of the instance, so a location met twice,
 * either directly or as the target of a ref_location, yields the same object. A reference whose
 * target has not been read yet is resolved by searching the document for the element with that id
 * and reading that element first.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.g1.cdq.util.xml.Unmarshaller;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.DataSourceInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.RefActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TempStreamDataSourceLocation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActivityLocationUnmarshaller extends AbstractMarshaller implements Unmarshaller<ActivityInterfaceLocation>, ActivityLocationXML {

	/**
	 * Cache of locations already read, keyed by location id. It lives as long as this instance, so
	 * documents read with the same instance share it.
	 */
	private Map<String, ActivityInterfaceLocation> locations;

	public ActivityLocationUnmarshaller() {
		locations = new HashMap<String, ActivityInterfaceLocation>();
	}

    @Override
    public ActivityInterfaceLocation unmarshall(Node rootElement) throws MarshallerException {
		ActivityInterfaceLocation location;
		try {
            String id = getStringValue(rootElement, ID_ATTR);
			// A cached id returns the existing object without reading this element again.
			location = locations.get(id);
            if (location == null) {
	            if (CONCRETE_LOCATION.equals(rootElement.getNodeName())) {
					location = unmarshallConcrete(rootElement);
	            } else if (REF_LOCATION.equals(rootElement.getNodeName())) {
		            location = unmarshallRef(rootElement);
	            } else {
					throw new IllegalArgumentException("Unrecognized location element " + rootElement.getNodeName());
				}
	            // The location is stored under the id read from the element, so later references
	            // to it hit the cache.
	            locations.put(location.getLocationId(), location);
            }
		} catch (MalformedURLException mue) {
			throw new MarshallerException(mue);
        }
        return location;
    }

	private ConcreteActivityLocation unmarshallConcrete(Node rootElement) throws MarshallerException, MalformedURLException {
		ConcreteActivityLocation location = new ConcreteActivityLocation();

		location.setLocationId(getStringValue(rootElement, ID_ATTR));
		location.setName(getStringValue(rootElement, NAME_ATTR));

		DataSourceInterfaceLocation loc = null;
		Element locElement = (Element)getNode(rootElement, STREAM_LOCATION);
		if (locElement != null) {
			loc = unmarshallStream(locElement);
		}
		location.setLocation(loc);

		return location;
	}

	private RefActivityLocation unmarshallRef(Node rootElement) throws MarshallerException {
		RefActivityLocation location = new RefActivityLocation();

		location.setLocationId(getStringValue(rootElement, ID_ATTR));
		location.setName(getStringValue(rootElement, NAME_ATTR));

		String refId = getStringValue(rootElement, REF_ID_ATTR);
		ActivityInterfaceLocation refLoc = locations.get(refId);
		if (refLoc == null) {
			// Matches either a concrete or a ref location whose id attribute equals refId. The
			// leading // searches from the document root, not only below this element.
			final String XPATH = "//"+CONCRETE_LOCATION+"[@"+ID+"='"+refId+"'] | //"+REF_LOCATION+ "["+ID_ATTR+"='"+refId+"']";
			Element referencedLocElement = (Element)getNode(rootElement, XPATH);
			if (referencedLocElement == null) {
				throw new IllegalArgumentException("Cannot find referenced location with id=" + refId);
			}
			// Reading the target through unmarshall also caches it, so other references to the
			// same id reuse it.
			refLoc = unmarshall(referencedLocElement);
		}
		location.setRef(refLoc);

		return location;
	}

	private DataSourceInterfaceLocation unmarshallStream(Element rootElement) throws MalformedURLException, MarshallerException {
		// A missing temp attribute counts as false.
		boolean isTemp = getBooleanValue(rootElement, TEMP_ATTR, false);
		Object dataSource;
		if (isTemp) {
			dataSource = new TempStreamDataSourceLocation();
		} else {
			dataSource = new StreamDataSourceLocation();
			String urlString = getStringValue(rootElement, URL);
			// A url element holding only whitespace counts as absent, and the URL is then built
			// from separate protocol, host, port and path elements.
			if (urlString != null && urlString.trim().length() > 0) {
				((StreamDataSourceLocation)dataSource).setUrl(urlString);
			} else {
				String protocol = getStringValue(rootElement, PROTOCOL);
				String host = getStringValue(rootElement, HOST);
				int port = getIntValue(rootElement, PORT, -1);
				String path = getStringValue(rootElement, PATH);
				((StreamDataSourceLocation)dataSource).setUrl(new URL(protocol, host, port, path).toString());
			}
		}
		((StreamDataSourceLocation)dataSource).setLocationId(getStringValue(rootElement, ID_ATTR));

		return (DataSourceInterfaceLocation)dataSource;
	}
}
