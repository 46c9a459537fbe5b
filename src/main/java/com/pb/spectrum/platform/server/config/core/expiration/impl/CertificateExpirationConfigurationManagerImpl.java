/*
 * Checks the expiry of certificates held in keystores and truststores named by JVM system
 * properties, logging an error for expired ones and a warning for ones about to expire.
 * checkExpirations tries each fixed combination of encryption area, node or client role and store
 * kind; the property-based checkKeystore turns each combination into property names and looks up
 * the file location, the file-based checkKeystore loads the store and reads one certificate's end
 * date, and checkExpiration classifies that date. Nothing is shared between calls apart from the
 * logger.
 */
package com.pb.spectrum.platform.server.config.core.expiration.impl;

import com.pb.spectrum.platform.server.config.core.expiration.CertificateExpirationConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implementation of {@link CertificateExpirationConfigurationManager}
 */
public class CertificateExpirationConfigurationManagerImpl implements CertificateExpirationConfigurationManager
{
    private static final Logger logger = LoggerFactory.getLogger(CertificateExpirationConfigurationManagerImpl.class);

    /**
     * Relative path, so it resolves against the process working directory; every store location is
     * read as a child of it.
     */
    private static final String CERTS_LOCATION = "../app/conf/certs";

    private static final String KEYSTORE = "keystore";
    private static final String TRUSTSTORE = "truststore";
    private static final String TYPE = "Type";
    private static final String PASSWORD = "Password";
    private static final String ALIAS = "Alias";

    /**
     * These prefixes are joined with a role and a store kind to form system property names, as
     * shown in checkKeystore.
     */
    private static final String NODE = "node.";
    private static final String CLIENT = "client.";
    private static final String ENCRYPTION = "spectrum.encryption.";
    private static final String ENCRYPTION_HTTPS = "spectrum.https.encryption.";
    private static final String ENCRYPTION_CACHE = "spectrum.cache.encryption.";
    private static final String ENCRYPTION_INDEX = "spectrum.index.encryption.";

    /**
     * notification states
     */
    enum State
    {
        /**
         * Returned only by checkExpiration; checkKeystore ignores the result because the log
         * output is the whole effect.
         */
        OK,
        Expiring,
        Expired
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.core.expiration.CertificateExpirationConfigurationManager#checkExpirations()
     */
    @Override
    public void checkExpirations()
    {
        // The checks run in sequence inside one try, so an exception from any store ends the
        // remaining checks for this call; it is logged, not rethrown.
        try
        {
            Properties properties = System.getProperties();

            checkKeystore(properties, ENCRYPTION, NODE, KEYSTORE);
            checkKeystore(properties, ENCRYPTION, NODE, TRUSTSTORE);

            checkKeystore(properties, ENCRYPTION, CLIENT, KEYSTORE);
            checkKeystore(properties, ENCRYPTION, CLIENT, TRUSTSTORE);

            checkKeystore(properties, ENCRYPTION_HTTPS, null, KEYSTORE);
            checkKeystore(properties, ENCRYPTION_HTTPS, null, TRUSTSTORE);

            checkKeystore(properties, ENCRYPTION_CACHE, null, KEYSTORE);
            checkKeystore(properties, ENCRYPTION_CACHE, null, TRUSTSTORE);

            checkKeystore(properties, ENCRYPTION_INDEX, NODE, KEYSTORE);
            checkKeystore(properties, ENCRYPTION_INDEX, NODE, TRUSTSTORE);
            checkKeystore(properties, ENCRYPTION_INDEX, CLIENT, KEYSTORE);
            checkKeystore(properties, ENCRYPTION_INDEX, CLIENT, TRUSTSTORE);
        }
        catch (Exception e)
        {
            logger.error("Exception while checking certificate expirations", e);
        }
    }

    private void checkKeystore(Properties properties, String baseProperty, String baseType, String storeType)
                                                                                                              throws IOException,
                                                                                                                  GeneralSecurityException
    {
        // For example ENCRYPTION, NODE and KEYSTORE give "spectrum.encryption.node.keystore",
        // while HTTPS with a null role gives "spectrum.https.encryption.keystore"; Type, Password
        // and Alias are then appended to that prefix.
        String propertyPrefix = baseProperty + (baseType != null ? baseType : "") + storeType;
        String location = properties.getProperty(propertyPrefix);

        // A store whose location property is unset is skipped without any log entry.
        if (location != null)
        {
            // The store type defaults to pkcs12 and the password to an empty string; alias stays
            // null when unset, so the first alias in the store is used.
            String type = properties.getProperty(propertyPrefix + TYPE, "pkcs12");
            String password = properties.getProperty(propertyPrefix + PASSWORD, "");
            String alias = properties.getProperty(propertyPrefix + ALIAS);

            checkKeystore(location, type, password, alias);
        }
    }

    private void checkKeystore(String location, String type, String password, String alias) throws IOException,
                                                                                           GeneralSecurityException
    {
        File keystoreFile = new File(CERTS_LOCATION, location);

        // A missing file is logged and skipped without throwing, so the remaining stores are still
        // checked.
        if (!keystoreFile.exists())
        {
            logger.error("Unable to find keystore: " + keystoreFile);
            return;
        }

        KeyStore keystore = KeyStore.getInstance(type);
        try (FileInputStream inputStream = new FileInputStream(keystoreFile))
        {
            keystore.load(inputStream, password.toCharArray());
        }

        if (alias == null)
        {
            // With no aliases, a warning is logged and alias stays null for the certificate lookup
            // below.
            if (keystore.aliases().hasMoreElements())
            {
                alias = keystore.aliases().nextElement();
            }
            else
            {
                logger.warn("Unable to find any keys in keystore: {}", keystoreFile);
            }
        }

        Certificate certificate = keystore.getCertificate(alias);
        if (certificate == null)
        {
            // This exception reaches checkExpirations and ends the checks for all later stores.
            throw new IOException("Unable to find certificate in keystore: alias=" + alias + " keystore=" + keystoreFile);
        }

        X509Certificate x509Certificate = (X509Certificate) certificate;
        
        // The instant is turned into a calendar date in the default time zone, so a certificate
        // ending near midnight may fall on either neighbouring day.
        Calendar expirationCalendar = Calendar.getInstance();
        expirationCalendar.setTime(x509Certificate.getNotAfter());
        // Calendar months are zero-based, LocalDate months are one-based
        LocalDate expirationDate = LocalDate.of(expirationCalendar.get(Calendar.YEAR), expirationCalendar.get(Calendar.MONTH) + 1, expirationCalendar.get(Calendar.DAY_OF_MONTH));
        
        checkExpiration(location,
                        LocalDate.now(),
                        expirationDate);
    }

    /*
     * check the expiration date for expired or expiring warnings
     * 
     * @param location keystore's filename
     * @param today today's date
     * @param expirationDate expiration date
     * @return passed, expired, or expiring result
     */
    State checkExpiration(String location, LocalDate today, LocalDate expirationDate)
    {
        // A negative period means the end date is before today; for example, today the 10th of a
        // month and expiry the 5th gives minus five days.
        Period period = Period.between(today, expirationDate);
        if (period.isNegative())
        {
            logExpired(location, today, expirationDate);
            return State.Expired;
        }

        // The one-year, six-month and three-month checks fire only when the end date falls exactly
        // on that day, e.g. today the 15th and expiry the 15th six months later.
        LocalDate oneYear = today.plusYears(1);
        if (oneYear.isEqual(expirationDate))
        {
            logExpiring(location, today, expirationDate);
            return State.Expiring;
        }

        LocalDate sixMonths = today.plusMonths(6);
        if (sixMonths.isEqual(expirationDate))
        {
            logExpiring(location, today, expirationDate);
            return State.Expiring;
        }

        LocalDate threeMonths = today.plusMonths(3);
        if (threeMonths.isEqual(expirationDate))
        {
            logExpiring(location, today, expirationDate);
            return State.Expiring;
        }

        // Covers every day from today (0, expiring today) through 30 days ahead; 31 days out falls
        // through to OK unless one of the exact-day matches above applied.
        long daysBetween = ChronoUnit.DAYS.between(today, expirationDate);
        if (daysBetween <= 30)
        {
            logExpiring(location, today, expirationDate);
            return State.Expiring;
        }

        return State.OK;
    }

    private void logExpired(String location, LocalDate today, LocalDate expirationDate)
    {
        // Arguments are reversed from logExpiring so the count of days since expiry comes out
        // positive.
        long duration = ChronoUnit.DAYS.between(expirationDate, today);
        logger.error("##########################################################");
        logger.error("## Certificate expired " + duration + " day(s) ago on " + expirationDate + "!: " + location);
        logger.error("##########################################################");
    }

    private void logExpiring(String location, LocalDate today, LocalDate expirationDate)
    {
        // Days still remaining; 0 when the certificate expires today.
        long duration = ChronoUnit.DAYS.between(today, expirationDate);

        logger.warn("##########################################################");
        logger.warn("## Certificate will expire in " + duration + " day(s) on " + expirationDate + ": " + location);
        logger.warn("##########################################################");
    }
}
