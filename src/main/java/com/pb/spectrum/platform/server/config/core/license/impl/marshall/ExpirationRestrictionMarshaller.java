/*
 * Writes an ExpirationRestriction as an "expiration_restriction" element under the given parent:
 * its id as an attribute, then child elements for the two dates and the five numeric settings, and
 * an optional info block copied from the restriction's XML text.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpirationRestrictionMarshaller extends MarshallerBase implements Marshaller {
	public static final String ROOT_ELEMENT = "expiration_restriction";
	public static final String ID_ATTRIBUTE = "id";
	public static final String INFO_ELEMENT = "info";
	public static final String START_DATE_ELEMENT = "start_date";
	public static final String LAST_APPLIED_DATE_ELEMENT = "last_applied_date";
	public static final String LIMIT_ELEMENT = "limit";
	public static final String ROLLOVER_DURATION_ELEMENT = "rollover_duration";
	public static final String ROLLOVER_AMOUNT_ELEMENT = "rollover_amount";
	public static final String WARNING_AMOUNT_ELEMENT = "warning_amount";
	public static final String GRACE_AMOUNT_ELEMENT = "grace_amount";

	/**
	 * @see Marshaller#marshall(Object, Node)
	 */
	public void marshall(Object object, Node parent) throws LicenseMarshallException {
		// The assert is checked only when assertions are enabled; otherwise a wrong object type
		// fails at the cast below with ClassCastException.
		assert(object instanceof ExpirationRestriction);

		ExpirationRestriction restriction = (ExpirationRestriction) object;

		Element restrictionElement = addElement((Element) parent, ROOT_ELEMENT, null);

		restrictionElement.setAttribute(ID_ATTRIBUTE, restriction.getId());

		// Both dates use the month-day-year pattern with dashes, two-digit month and day and a
		// four-digit year.
		DateFormat startDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		
		addElement(restrictionElement, START_DATE_ELEMENT,
				startDateFormat.format(restriction.getStartDate()));
		addElement(restrictionElement, LAST_APPLIED_DATE_ELEMENT,
				startDateFormat.format(restriction.getLastAppliedDate()));
		
		// Numeric settings are written as plain decimal strings, so a limit of 30 becomes the text
		// "30".
		addElement(restrictionElement, LIMIT_ELEMENT,
				Long.toString(restriction.getLimit()));
		addElement(restrictionElement, ROLLOVER_DURATION_ELEMENT,
				Long.toString(restriction.getRolloverDuration()));
		addElement(restrictionElement, ROLLOVER_AMOUNT_ELEMENT,
				Long.toString(restriction.getRolloverAmount()));
		addElement(restrictionElement, WARNING_AMOUNT_ELEMENT,
				Long.toString(restriction.getWarningAmount()));
		addElement(restrictionElement, GRACE_AMOUNT_ELEMENT,
				Long.toString(restriction.getGraceAmount()));

		// The info element is written only when info is present; its XML text is parsed and a
		// parse failure is rethrown as LicenseMarshallException.
		if (restriction.getInfo() != null) {
			try {
				Document infoDocument = parseXML(restriction.getInfo());

				Element infoElement = addElement(restrictionElement, 
						INFO_ELEMENT, null);

				NodeList nodeList = getElements(infoDocument.getDocumentElement());

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					// A DOM node belongs to the document that created it, so each parsed child is
					// deep-copied and adopted into the output document before appending; appending
					// a foreign node directly would fail.
					Node copyNode = node.cloneNode(true);
					infoElement.getOwnerDocument().adoptNode(copyNode);

					infoElement.appendChild(copyNode);
				}
			}
			catch (DocumentException e) {
				throw new LicenseMarshallException(e);
			}
		}
	}
}
