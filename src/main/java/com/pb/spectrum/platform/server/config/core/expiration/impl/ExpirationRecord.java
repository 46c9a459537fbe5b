/*
 * Holds one reported expiration entry: its name path, days left, expiry date and status, with JAXB
 * annotations mapping each field to an XML element. The dispatcher fills it through the setters
 * and addName, sorts lists of it with compareTo, and reads its fields to build report rows.
 * toString gives a separator-delimited, fixed-width line.
 */
package com.pb.spectrum.platform.server.config.core.expiration.impl;

import com.g1.dcg.component.Expirable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class ExpirationRecord implements Comparable<ExpirationRecord> {
    private static final DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    private static final String SEPARATOR = " | ";

    @XmlElementWrapper(name = "names")
    @XmlElement(name = "name")
	private List<String> names = new ArrayList<String>();

    @XmlElement(name = "remainingDays")
    private int remainingDays = 0;
    @XmlElement(name = "date")
    private Date date = null;
    @XmlElement(name = "status")
    private Expirable.STATUS status = Expirable.STATUS.OKAY;

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        if (names != null) {
			this.names = names;
		}
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setStatus(Expirable.STATUS status) {
        this.status = status;
    }

    public Expirable.STATUS getStatus() {
        return status;
    }

	public void addName(String name) {
		names.add(name);
    }

    @Override
    public int compareTo(ExpirationRecord o) {
        int result = remainingDays - o.getRemainingDays();
        if ( result == 0 && date.before(o.getDate()) ) {
            result = -1;
        }
        if ( result == 0 && date.after(o.getDate()) ) {
            result = 1;
        }
        if (result == 0 && names.size() > 0 && o.getNames().size() > 0) {
            for (int i = 0; i < names.size(); i++ ) {
                if (names.get(i) != null && o.getNames().get(i) != null) {
                    result = names.get(i).compareToIgnoreCase(o.getNames().get(i));
                    if ( result != 0 ) {
                        break;
                    }
                }
            }
        }
        return result == 0 ? -1 : result;
    }

    @Override
    public String toString() {
        return toString(3);
    }

    public String toString(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SEPARATOR);
        // When num covers all names, prints num left-aligned 30-wide name columns, blank where
        // names run out, then days, date and status right-aligned 15 wide (blank without a date);
        // e.g. two names with num 3 give a blank third column. Otherwise only names print, with
        // the first three left-aligned.
        if (num >= names.size()) {
            for (int i=0; i < num; i++) {
                String str = i < names.size() ? names.get(i) : "";
                buffer.append(padding(str, i < num)).append(SEPARATOR);
            }
            if (date != null) {
                buffer.append(padding(String.valueOf(remainingDays), false)).append(SEPARATOR);
                buffer.append(padding(formatter.format(date), false)).append(SEPARATOR);
                buffer.append(padding(String.valueOf(status), false)).append(SEPARATOR);
            } else {
                buffer.append(padding(null, false)).append(SEPARATOR);
                buffer.append(padding(null, false)).append(SEPARATOR);
                buffer.append(padding(null, false)).append(SEPARATOR);
            }
        } else {
            for (int i = 0; i < names.size(); i++) {
                String str = names.get(i);
                buffer.append(padding(str, i < 3)).append(SEPARATOR);
            }
        }
        return buffer.toString();
    }

    /**
     * Null becomes blank; left alignment pads to 30 characters, otherwise the value is
     * right-aligned in 15.
     */
    private String padding(String str, boolean left) {
        return String.format(left ? "%-30s" : "%15s", (str != null ? str : ""));
    }
}
