/*
 * Writes a UsageRestriction in full as a "usage_restriction" element with its id as an attribute,
 * then child elements for start date, limit, rollover duration and amount, warning and grace
 * amounts, an optional info block and the usage count. Numbers are written in decimal with
 * Long.toString, and the order of the calls fixes the order of the elements.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UsageRestrictionMarshaller extends MarshallerBase implements Marshaller {

	public static final String ROOT_ELEMENT = "usage_restriction";
	public static final String ID_ATTRIBUTE = "id";
	public static final String INFO_ELEMENT = "info";
	public static final String START_DATE_ELEMENT = "start_date";
	public static final String LIMIT_ELEMENT = "limit";
	public static final String ROLLOVER_DURATION_ELEMENT = "rollover_duration";
	public static final String ROLLOVER_AMOUNT_ELEMENT = "rollover_amount";
	public static final String WARNING_AMOUNT_ELEMENT = "warning_amount";
	public static final String GRACE_AMOUNT_ELEMENT = "grace_amount";
	public static final String USAGES_ELEMENT = "usages";

	public void marshall(Object object, Node parent)
			throws LicenseMarshallException {
		assert object instanceof UsageRestriction;

		UsageRestriction restriction = (UsageRestriction) object;
		Element restrictionElement = addElement((Element) parent, ROOT_ELEMENT,
				null);
		restrictionElement.setAttribute(ID_ATTRIBUTE, restriction.getId());

		// Two-digit month, two-digit day and four-digit year joined by hyphens, in the JVM default
		// time zone; the pattern has no time part, so the start date's time of day is dropped.
		DateFormat startDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		addElement(restrictionElement, START_DATE_ELEMENT, startDateFormat
				.format(restriction.getStartDate()));
		// For example, a limit of 1000 is written as a limit element with text "1000".
		addElement(restrictionElement, LIMIT_ELEMENT, Long.toString(restriction
				.getLimit()));
		addElement(restrictionElement, ROLLOVER_DURATION_ELEMENT, Long
				.toString(restriction.getRolloverDuration()));
		addElement(restrictionElement, ROLLOVER_AMOUNT_ELEMENT,
				Long.toString(restriction.getRolloverAmount()));
		addElement(restrictionElement, WARNING_AMOUNT_ELEMENT,
				Long.toString(restriction.getWarningAmount()));
		addElement(restrictionElement, GRACE_AMOUNT_ELEMENT, Long
				.toString(restriction.getGraceAmount()));
		if (restriction.getInfo() != null) {
			try {
				// The info string must parse as XML with a single root; that root's element
				// children are deep-copied into an "info" element, which therefore sits between
				// grace_amount and usages.
				Document infoDocument = parseXML(restriction.getInfo());
				Element infoElement = addElement(restrictionElement,
						INFO_ELEMENT, null);

				// copy all XML elements from the document for creating info
				// element into current document
				NodeList nodeList = getElements(infoDocument
						.getDocumentElement());
				for (int i = 0, iLen = nodeList.getLength(); i < iLen; i++) {
					Node node = nodeList.item(i);
					Node copyNode = node.cloneNode(true);
					// Adopted before appending because the clone still belongs to infoDocument.
					infoElement.getOwnerDocument().adoptNode(copyNode);

					infoElement.appendChild(copyNode);
				}
			} catch (DocumentException e) {
				throw new LicenseMarshallException(e);
			}
		}

		addElement(restrictionElement, USAGES_ELEMENT, Long
				.toString(restriction.getUsages()));
	}

}
