package com.pb.spectrum.platform.server.config.api.license;

/**
 * Limits how long a mode may be used: it expires its limit in days after the start date.
 */
public class ExpirationRestriction extends Restriction {

    private static final long serialVersionUID = 1L;

    /**
     * The type number and name must stay apart from other Restriction subclasses, since Mode finds
     * restrictions by the type name.
     */
    public static final int TYPE = 2;
    public static final String TYPE_NAME = "expiration_restriction";

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }
}
