/*
 * Builds a UsageRestriction from one license DOM element. It copies the id attribute, parses the
 * start_date child as month-day-year, and falls back to the current time when that child is null
 * or empty. It then reads the limit, rollover, warning, grace and usages children as longs and
 * keeps the whole info child as XML text. A DocumentException from the base-class helpers is
 * rethrown as a LicenseMarshallException.
 */
package com.pb.spectrum.platform.server.config.core.license.impl.marshall;

import com.pb.spectrum.platform.server.config.api.license.UsageRestriction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unmarshalls a usage restriction license element.
 */
public class UsageRestrictionUnmarshaller extends MarshallerBase implements Unmarshaller {

    /** Constructs a unmarshaler. */
    public UsageRestrictionUnmarshaller() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public Object unmarshall(Node node, Map context) throws LicenseMarshallException {
        try {
            // The node must be an Element; any other node type fails here with a
            // ClassCastException, which the catch below does not wrap.
            Element restrictionElement = (Element) node;

            UsageRestriction restriction = new UsageRestriction();
            restriction.setId(restrictionElement.getAttribute("id"));

            String startDate = getElementValue(restrictionElement, "start_date");
            // A non-empty value that does not parse leaves the start date unset, while a null or
            // empty value gets the current time.
            if (startDate != null && !startDate.equals("")) {
                try {
                    // SimpleDateFormat is lenient by default, so a month value of 13 rolls into
                    // January of the following year instead of failing.
                    DateFormat startDateFormat = new SimpleDateFormat("MM-dd-yyyy");
                    restriction.setStartDate(startDateFormat.parse(startDate));
                } catch (ParseException e) {
                    // ignore invalid start date
                }
            } else {
                // default to today
                restriction.setStartDate(new Date());
            }

            restriction.setLimit(getElementLongValue(restrictionElement,"limit"));
            restriction.setRolloverDuration(getElementLongValue(restrictionElement,"rollover_duration"));
            restriction.setRolloverAmount(getElementLongValue(restrictionElement,"rollover_amount"));
            restriction.setWarningAmount(getElementLongValue(restrictionElement,"warning_amount"));
            restriction.setGraceAmount(getElementLongValue(restrictionElement,"grace_amount"));
            // When there is no info child, info stays unset; otherwise it holds the XML text of
            // the whole element, including its tag.
            Element infoElement = getFirstElement( restrictionElement, "info");
            if(infoElement!=null){
              restriction.setInfo(asXML(infoElement));
            }
            restriction.setUsages(getElementLongValue(restrictionElement,"usages"));
            return restriction;
        } catch (DocumentException e) {
            throw new LicenseMarshallException(e);
        }
    }
}
