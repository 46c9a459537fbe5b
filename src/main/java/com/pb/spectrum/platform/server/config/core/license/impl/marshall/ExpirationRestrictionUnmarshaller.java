package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.ExpirationRestriction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unmarshalls an expiration restriction license element, the mirror of
 * ExpirationRestrictionMarshaller.
 */
public class ExpirationRestrictionUnmarshaller extends MarshallerBase implements Unmarshaller {

	/** Constructs a unmarshaler. */
	public ExpirationRestrictionUnmarshaller() {
		super();
	}

	/** {@inheritDoc} */
	@Override
	public Object unmarshall(Node node, Map context) throws LicenseMarshallException {
		try {
			Element restrictionElement = (Element) node;

			ExpirationRestriction restriction = new ExpirationRestriction();
			// A missing id attribute gives an empty string, as for usage restrictions.
			restriction.setId(restrictionElement.getAttribute(ExpirationRestrictionMarshaller.ID_ATTRIBUTE));

			// Both dates are always set, so the marshaller never meets a null date: a missing or
			// empty element defaults to now.
			restriction.setStartDate(getDateValue(restrictionElement,
					ExpirationRestrictionMarshaller.START_DATE_ELEMENT));
			restriction.setLastAppliedDate(getDateValue(restrictionElement,
					ExpirationRestrictionMarshaller.LAST_APPLIED_DATE_ELEMENT));

			// A missing numeric element reads as 0.
			restriction.setLimit(getElementLongValue(restrictionElement,
					ExpirationRestrictionMarshaller.LIMIT_ELEMENT));
			restriction.setRolloverDuration(getElementLongValue(restrictionElement,
					ExpirationRestrictionMarshaller.ROLLOVER_DURATION_ELEMENT));
			restriction.setRolloverAmount(getElementLongValue(restrictionElement,
					ExpirationRestrictionMarshaller.ROLLOVER_AMOUNT_ELEMENT));
			restriction.setWarningAmount(getElementLongValue(restrictionElement,
					ExpirationRestrictionMarshaller.WARNING_AMOUNT_ELEMENT));
			restriction.setGraceAmount(getElementLongValue(restrictionElement,
					ExpirationRestrictionMarshaller.GRACE_AMOUNT_ELEMENT));

			Element infoElement = getFirstElement(restrictionElement,
					ExpirationRestrictionMarshaller.INFO_ELEMENT);
			if (infoElement != null) {
				// The info element is serialized whole, wrapper included.
				restriction.setInfo(asXML(infoElement));
			}
			return restriction;
		}
		catch (DocumentException e) {
			throw new LicenseMarshallException(e);
		}
	}

	/**
	 * Reads a month-first date such as "03-05-2024". A missing or empty element gives now; text
	 * that cannot be parsed is refused, because an expiration must not silently restart or lose
	 * its date.
	 */
	private Date getDateValue(Element restrictionElement, String elementName)
	throws LicenseMarshallException {
		String value = getElementValue(restrictionElement, elementName);
		if (value == null || value.trim().equals("")) {
			// default to today
			return new Date();
		}

		try {
			// SimpleDateFormat is not thread-safe, so a fresh instance is built per call.
			DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
			return dateFormat.parse(value.trim());
		}
		catch (ParseException e) {
			throw new LicenseMarshallException("Invalid " + elementName + " in expiration restriction: " + value, e);
		}
	}
}
