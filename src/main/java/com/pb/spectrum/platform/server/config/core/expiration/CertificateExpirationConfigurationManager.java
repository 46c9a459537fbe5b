package com.pb.spectrum.platform.server.config.core.expiration;

/**
 * manage certificate expiration warnings
 */
public interface CertificateExpirationConfigurationManager
{
    /**
     * Check encryption certificates for expired ones and for ones expiring in one year, six months,
     * three months, or within 30 days.
     */
    void checkExpirations();
}
