package com.pb.spectrum.platform.server.config.api.expiration;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

import java.io.Serializable;

/**
 * The expiration settings of one resource: whether a notice is sent when it nears expiry, and how
 * many days ahead the warning starts.
 */
@NodeEntity(name = "ExpirationConfiguration")
public class ExpirationConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The resource identifier is the store's key, so there is one configuration per resource.
     */
    @Id
    private ProductResourceIdentifier id;
    private boolean sendNotification;
    /**
     * Starts at 0 days, with sendNotification false, until set.
     */
    private int warningPeriod;

    public ExpirationConfiguration() {
    }

    public ProductResourceIdentifier getId() {
        return id;
    }

    public void setId(ProductResourceIdentifier id) {
        this.id = id;
    }

    /**
     * Named getSendNotification, not isSendNotification; bean tools still find sendNotification
     * through it.
     */
    public boolean getSendNotification() {
        return sendNotification;
    }

    public void setSendNotification(boolean sendNotification) {
        this.sendNotification = sendNotification;
    }

    /** The warning period in days. */
    public int getWarningPeriod() {
        return warningPeriod;
    }

    public void setWarningPeriod(int warningPeriod) {
        this.warningPeriod = warningPeriod;
    }
}
