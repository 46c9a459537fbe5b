/*
 * Writes activity interface locations into a DOM tree, one element per location under a given
 * parent. A concrete location becomes a concrete_location element that may nest one
 * stream_location child. A reference location becomes a ref_location element that names its target
 * by id through ref_id. Element and attribute names come from ActivityLocationXML, matching what
 * ActivityLocationUnmarshaller reads back.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.Marshaller;
import com.g1.cdq.util.xml.MarshallerException;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.RefActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TempStreamDataSourceLocation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActivityLocationMarshaller extends AbstractMarshaller implements Marshaller<ActivityInterfaceLocation>, ActivityLocationXML {

	@Override
	public void marshall(ActivityInterfaceLocation object, Node parentNode) throws MarshallerException {
		Element parentElement = (Element)parentNode;
		if (object instanceof ConcreteActivityLocation) {
			marshallConcrete(object, parentElement);

		} else if (object instanceof RefActivityLocation) {
			marshallRef((RefActivityLocation)object, parentElement);

		} else {
			// Only the two location kinds above are written; any other subtype fails here rather
			// than being dropped silently.
			throw new IllegalArgumentException("Unknown location type: " + object.getClass());
		}
	}

	private void marshallConcrete(ActivityInterfaceLocation location, Element parentElement) {
		if (location != null) {
			Element rootElement = addElement(parentElement, CONCRETE_LOCATION);

			if (location.getLocationId() != null) {
				rootElement.setAttribute(ID, location.getLocationId());
			}

			rootElement.setAttribute(NAME, location.getName());

			// A concrete location with no data source writes no stream_location child.
			if (location.getLocation() != null) {
				if (location.getLocation() instanceof StreamDataSourceLocation) {
					marshallStream((StreamDataSourceLocation)location.getLocation(), rootElement);

				} else {
					throw new IllegalArgumentException("Unsupported data source location type: "
						+ location.getLocation().getClass());
				}
			}
		}
	}

	private void marshallRef(RefActivityLocation location, Element parentElement) {
		if (location != null) {
			Element rootElement = addElement(parentElement, REF_LOCATION);
			rootElement.setAttribute(ID, location.getLocationId());
			rootElement.setAttribute(NAME, location.getName());
			// The target is written by its location id only, and ActivityLocationUnmarshaller
			// resolves that id back to an object.
			rootElement.setAttribute(REF_ID, location.getRef() != null ? location.getRef().getLocationId() : null);
		}
	}

	private void marshallStream(StreamDataSourceLocation location, Element parentElement) {
		if (location != null) {
			Element locElement = addElement(parentElement, STREAM_LOCATION);
			locElement.setAttribute(ID, location.getLocationId());
			// A temporary stream is marked by temp="true" and carries no url, while any other
			// stream writes its URL as a child url element.
			if (location instanceof TempStreamDataSourceLocation) {
				locElement.setAttribute(TEMP, "true");
			} else {
				addElement(locElement, URL, location.getUrl());
			}
		}
	}
}
