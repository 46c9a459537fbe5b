/*
 * Writes a Mode as a "mode" element under the given parent element: its name, an optional info
 * block, and a "restrictions" list. Info is held on the Mode as XML text and is re-parsed so that
 * the children of its root element can be deep-copied into this document under "info". Each
 * restriction is written only as a reference through RestrictionRefMarshaller, not in full.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.Mode;
import com.pb.spectrum.platform.server.config.api.license.Restriction;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModeMarshaller extends MarshallerBase implements Marshaller {

	public static final String ROOT_ELEMENT = "mode";
	public static final String NAME_ELEMENT = "name";
	public static final String INFO_ELEMENT = "info";
	public static final String RESTRICTIONS_ELEMENT = "restrictions";
	
	private static Marshaller restrictionMarshaller = new RestrictionRefMarshaller();

	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		assert object != null;
		
		Mode mode   = (Mode)object;
		Element parentElement = (Element)parent;
		
		Element modeElement = addElement(parentElement, ROOT_ELEMENT, null);
		addElement(modeElement, NAME_ELEMENT, mode.getName());

		if(mode.getInfo() != null) {
			try {
				// Only element children of the info root are copied; the root's own tag, its
				// attributes and any text directly under it are not carried over.
				Document infoDocument = parseXML(mode.getInfo());
				Element infoElement = addElement(modeElement,INFO_ELEMENT,null);
				
				// copy all XML elements from the document for creating info element into current document
				NodeList nodeList = getElements(infoDocument.getDocumentElement());
				for(int i=0, iLen=nodeList.getLength();i<iLen;i++) {
					Node node = nodeList.item(i);
					Node copyNode = node.cloneNode(true);
					// The clone still belongs to infoDocument, and DOM refuses to append a node
					// owned by another document, so it is adopted first.
					infoElement.getOwnerDocument().adoptNode(copyNode);
					
					infoElement.appendChild(copyNode);
				}
			}catch(DocumentException e) {
				throw new LicenseMarshallException(e);
			}
			
		}

		List restrictions = mode.getRestrictions();
		// The restrictions element is written even when the list is empty.
		Element restrictionsElement = addElement(modeElement, RESTRICTIONS_ELEMENT, null);
		for (Iterator iterRestrictions = restrictions.iterator(); iterRestrictions.hasNext();) {
			Restriction restriction = (Restriction)iterRestrictions.next();
			restrictionMarshaller.marshall(restriction, restrictionsElement);
		}		
	}

}
