package com.pb.spectrum.platform.server.config.core.expiration;

import com.pb.spectrum.platform.server.config.api.dataflow.NotificationDefinition;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Notification settings for expiration checks: the age threshold and the enabled flag, on top of
 * the inherited templates and destinations.
 */
@XmlType(name = "ExpirationNotificationDefinition")
public class ExpirationNotificationDefinition extends NotificationDefinition
{
    private int daysToExpire;
    private boolean enabled;

    public ExpirationNotificationDefinition()
    {
        // The age threshold starts at zero days until a caller sets it.
        setDaysToExpire(0);
    }

    /**
     * Set age threshold
     * @param days age (in days)
     */
    public void setDaysToExpire(int days)
    {
        daysToExpire = days;
    }

    /**
     * @return age threshold (in days)
     */
    public int getDaysToExpire()
    {
        return daysToExpire;
    }

    /** set enabled flag
     * @param e flag to set
     */
    public void setEnabled(boolean e)
    {
        enabled = e;
    }

    /**
     * @return enabled state
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @return represent the list of destinations as a ';' delimited string
     */
    @XmlTransient
    public String getDestinationsString()
    {
        StringBuffer result = new StringBuffer();
        // Each destination gets a trailing ';', so two destinations "a" and "b" give "a;b;" and an
        // empty list gives "".
        for (Object destination: getDestinations()) {
            result.append(destination + ";");
        }
        return result.toString();
    }

    /**
     * @param destinationsString list of destinations as a ';' delimited string
     */
    public void setDestinationsString(String destinationsString)
    {
        // set to null if value is null or blank
        if ((destinationsString == null)
            || (destinationsString.length() <= 0)) {
            // A null or empty string clears the destinations instead of leaving the old list in
            // place.
            setDestinations(null);

            return;
        }

        // String.split drops trailing empty tokens, so the "a;b;" produced by
        // getDestinationsString reads back as [a, b].
        String[] dests = destinationsString.split(";");
        if ((dests != null) && (dests.length > 0)) {
            // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from the
            // destinations set here.
            setDestinations(Arrays.asList(dests));
        }
    }

    /**
     * The enabled flag does not appear in this text.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        return sb.append("DaysToExpire=").append(this.daysToExpire).append("\n")
                 .append("SubjectTemplate=").append(getSubjectTemplate()).append("\n")
                 .append("MessageTemplate=").append(getMessageTemplate()).append("\n")
                 .append("Destinations=").append(getDestinationsString()).toString();
        
    }
}
