/*
 * Turns trees of expiration entries into sorted notice records and mails them as a plain-text
 * report. checkExpiration walks the runtime and license entry trees. For each entry path it takes
 * the warning period and enable flag from per-resource configuration, or from the definition's
 * defaults, and returns records for entries that are no longer okay. sendNotification formats
 * those records into aligned text columns, using labels from an XML properties resource, and logs
 * every line. When destinations exist, it renders the definition's templates through the injected
 * provider and sends the result, so the provider must be set before that point.
 */
package com.pb.spectrum.platform.server.config.core.expiration.impl;

import com.g1.dcg.component.Expirable;
import com.g1.dcg.component.ExpirationInfo;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationNotificationDefinition;
import com.pb.spectrum.platform.server.config.core.expiration.ExpirationNotificationDispatcher;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpirationNotificationDispatcherImpl implements ExpirationNotificationDispatcher {

    private static final Log log = LogFactory.getLog(ExpirationNotificationDispatcher.class);

    /**
     * Shared by every call; renders expiry dates as two-digit month and day with a four-digit
     * year.
     */
    private static final DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Injected through the setter and used only by sendNotification to render and send the notice.
     */
    private NotificationConfigurationProvider notificationConfigurationProvider;

    public void setNotificationConfigurationProvider(NotificationConfigurationProvider notificationConfigurationProvider) {
        this.notificationConfigurationProvider = notificationConfigurationProvider;
    }

    @Override
    public ExpirationRecords checkExpiration(ExpirationNotificationDefinition expirationDef,
                                             Collection<ExpirationInfo> licenseExpirations, Collection<ExpirationInfo> runtimeExpirations,
                                             Collection<ExpirationConfiguration> expConfigs) {

        // Stays null when both collections are null or empty, so callers must handle a null
        // result.
        ExpirationRecords result = null;

        if (licenseExpirations != null && licenseExpirations.size() > 0 ||
                runtimeExpirations != null && runtimeExpirations.size() > 0) {

            // Built once and shared by both walks, so every entry path resolves against the same
            // configuration.
            Map<ProductResourceIdentifier, ExpirationConfiguration> expConfigMap = createExpirationConfigurationMap(expConfigs);

            // A null collection becomes an empty list, so the result never holds null lists; each
            // list is sorted on its own.
            List<ExpirationRecord> runtimeRecords = runtimeExpirations != null ?
                    getExpirationNotes(expirationDef, runtimeExpirations, expConfigMap) :
                    Collections.emptyList();
            List<ExpirationRecord> licenseRecords = licenseExpirations != null ?
                    getExpirationNotes(expirationDef, licenseExpirations, expConfigMap) :
                    Collections.emptyList();

            result = new ExpirationRecords(licenseRecords, runtimeRecords);
        }
        return result;

    }


    @Override
    public void sendNotification(ExpirationNotificationDefinition expirationDef, Date date, ExpirationRecords expirationRecords) {
		try {
            // Always yields a list: empty for null records, or ending in an error line if
            // formatting fails.
            List<String> messages = generateStrings(expirationRecords);
            // Lines reach the info log even when no destination is configured.
            log(messages);
			List<String> destinations = expirationDef.getDestinations();
			if (destinations != null && destinations.size() > 0 ) {
				// Renders the subject and message templates against the map from createMap, whose
				// ExpirationNoticeInfo entry holds the formatted lines.
				Notification notification = notificationConfigurationProvider.previewNotification(
					expirationDef.getSubjectTemplate(), expirationDef.getMessageTemplate(), destinations, createMap(messages, date));
				if (log.isDebugEnabled()) {
					log.debug("Subject=" + notification.getSubject());
					log.debug("Destinations=" + expirationDef.getDestinationsString());
					log.debug("Message=\n" + notification.getMessage());
				}

				notificationConfigurationProvider.send(notification);
			}
		} catch (NotificationConfigurationException e) {
			// Only provider exceptions are caught here, and only the destinations are logged, not
			// the cause.
			log.warn("Cannot send expiration notification to " + expirationDef.getDestinationsString());
		}
	}

    /**
     * Builds the report line by line: a header, a runtime table and a license table (each only
     * when its list is non-empty), then a footer.
     */
    private List<String> generateStrings (ExpirationRecords expirationRecords) {
        List<String> messages = new ArrayList<String>();
        try {
            if (expirationRecords != null) {
                // The resource is resolved relative to the ExpirationNotificationDispatcher
                // interface's package; a missing resource or property ends in the catch below.
                InputStream in = ExpirationNotificationDispatcher.class.getResourceAsStream("ExpirationNotificationEmail.xml");
                Properties properties = new Properties();
                properties.loadFromXML(in);
                in.close();
                // Header h1 followed by a blank line.
                messages.add(properties.getProperty("h1"));
                messages.add("");
                if ( expirationRecords.getRuntimeRecords() != null && expirationRecords.getRuntimeRecords().size() > 0) {
                    messages.add("");
                    messages.add(properties.getProperty("h2"));
                    messages.add(properties.getProperty("line1"));

                    String columnHeader = properties.getProperty("c1") + properties.getProperty("c2") + properties.getProperty("c3") +
                            properties.getProperty("c4") + properties.getProperty("c5") + properties.getProperty("c6");
                    messages.add(columnHeader);

                    // Each column's width is its header label's length, so values are right-padded
                    // to line up under the labels; e.g. a 12-character c1 label pads a 3-character
                    // module with 9 spaces. rightPad leaves longer values whole, which shifts
                    // later columns right.
                    int c1Width = properties.getProperty("c1").length();
                    int c2Width = properties.getProperty("c2").length();
                    int c3Width = properties.getProperty("c3").length();
                    int c4Width = properties.getProperty("c4").length();
                    int c5Width = properties.getProperty("c5").length();
                    int c6Width = properties.getProperty("c6").length();

                    for (ExpirationRecord rec : expirationRecords.getRuntimeRecords() ) {
                        if (rec != null) {
                            List<String> names = rec.getNames();
                            // Records with fewer than three names, no date or no status are left
                            // out of the table.
                            if (names != null && names.size() >= 3 && rec.getDate() != null && rec.getStatus() != null) {
                                String module = names.get(0);
                                String resource = names.get(1);
                                String dbname = names.get(2);
                                String remainingDays = String.valueOf(rec.getRemainingDays());
                                String expiryDate = dateFormatter.format(rec.getDate());
                                String status = rec.getStatus().toString();
                                String str = StringUtils.rightPad(module, c1Width) + StringUtils.rightPad(resource, c2Width)
                                        + StringUtils.rightPad(dbname, c3Width) + StringUtils.rightPad(remainingDays, c4Width)
                                        + StringUtils.rightPad(expiryDate, c5Width) + StringUtils.rightPad(status, c6Width);
                                messages.add(str);
                            }
                        }
                    }

                    messages.add("");
                }

                if ( expirationRecords.getLicenseRecords() != null && expirationRecords.getLicenseRecords().size() > 0) {
                    messages.add("");
                    messages.add(properties.getProperty("h3"));
                    messages.add(properties.getProperty("line2"));

                    String columnHeader = properties.getProperty("c7") + properties.getProperty("c8") + properties.getProperty("c9") +
                            properties.getProperty("c10") + properties.getProperty("c11") + properties.getProperty("c12");
                    messages.add(columnHeader);

                    int c7Width = properties.getProperty("c7").length();
                    int c8Width = properties.getProperty("c8").length();
                    int c9Width = properties.getProperty("c9").length();
                    int c10Width = properties.getProperty("c10").length();
                    int c11Width = properties.getProperty("c11").length();
                    int c12Width = properties.getProperty("c12").length();
                    // An index loop rather than for-each, so a merged record can be skipped by
                    // advancing i.
                    for (int i = 0; i < expirationRecords.getLicenseRecords().size(); i++ ) {
						ExpirationRecord rec = expirationRecords.getLicenseRecords().get(i);
                        if (rec != null) {
                            List<String> names = rec.getNames();
                            if (names != null && names.size() >= 3 && rec.getDate() != null && rec.getStatus() != null) {
								java.lang.String module = names.get(0);
								java.lang.String feature = names.get(1);
								java.lang.String mode = names.get(2);
								java.lang.String remainingDays = String.valueOf(rec.getRemainingDays());
								java.lang.String expiryDate = dateFormatter.format(rec.getDate());
								java.lang.String status = rec.getStatus().toString();
								// merge the following record into this line when it has the same module and feature
								if (i+1 < expirationRecords.getLicenseRecords().size() && module != null && feature != null) {
									ExpirationRecord nextRec = expirationRecords.getLicenseRecords().get(i+1);
									if (nextRec != null) {
										java.util.List<java.lang.String> nextNames = nextRec.getNames();
										// Only the immediately following record is checked, so at
										// most two modes join on one line, and the line keeps the
										// first record's days, date and status. Sorting by days,
										// date and then names places such records next to each
										// other when their days and date match.
										if (module.equals(nextNames.get(0)) && feature.equals(nextNames.get(1))) {
											mode = mode + " & " + nextNames.get(2);
											// Skips the merged record so it is not printed again.
											i++;
										}
								}
							}

                                String str = StringUtils.rightPad(module, c7Width) + StringUtils.rightPad(feature, c8Width)
									+ StringUtils.rightPad(mode, c9Width) + StringUtils.rightPad(remainingDays, c10Width)
                                        + StringUtils.rightPad(expiryDate, c11Width) + StringUtils.rightPad(status, c12Width);
                                messages.add(str);
                            }
                        }
                    }
                }

                // Footer f1 comes after two blank lines.
                messages.add("");
                messages.add("");
                messages.add(properties.getProperty("f1"));
            }
        } catch (Exception e) {
            messages.add("Unable to generate expiration notification email - " + e.getMessage());
            log.error("Unable to generate expiration notification email - " + e.getMessage());
        }
        return messages;
    }

    /**
     * Entry point for one top-level collection: flattens the trees with no name prefix, then sorts
     * the records by remaining days, date and names via ExpirationRecord.compareTo.
     */
    private List<ExpirationRecord> getExpirationNotes(ExpirationNotificationDefinition expirationDef,
                                                      Collection<ExpirationInfo> info,
                                                      Map<ProductResourceIdentifier, ExpirationConfiguration> expConfigMap) {

        List<ExpirationRecord> recs = getExpirationNotes(expirationDef, info, expConfigMap, null);
		Collections.sort(recs);
        return recs;
    }

    /**
     * Concatenates the records from each entry, passing the same parent path to all of them.
     */
    private List<ExpirationRecord> getExpirationNotes(ExpirationNotificationDefinition expirationDef,
                                                      Collection<ExpirationInfo> info,
                                                      Map<ProductResourceIdentifier, ExpirationConfiguration> expConfigMap,
                                                      List<String> names) {
        List<ExpirationRecord> messages = new ArrayList<ExpirationRecord>();

        for (ExpirationInfo subInfo : info) {
            messages.addAll(getExpirationNote(expirationDef, subInfo, expConfigMap, names));
        }
        return messages;
    }


    /**
     * Builds the path for one entry by copying the parent names and appending its own name; e.g.
     * parent [mod, res] and name db give [mod, res, db]. Each record owns its list, because
     * children copy this path rather than share it.
     */
    private List<ExpirationRecord> getExpirationNote(ExpirationNotificationDefinition expirationDef,
                                         ExpirationInfo info,
                                         Map<ProductResourceIdentifier, ExpirationConfiguration> expConfigMap,
                                         List<String> names) {
        List<ExpirationRecord> messages = new ArrayList<ExpirationRecord>();
        ExpirationRecord rec = new ExpirationRecord();
        if (names != null) {
            rec.getNames().addAll(names);
        }
        rec.addName(info.getName());

        // Configuration is found only for paths of at least three non-empty names; otherwise the
        // definition's days and enabled flag apply.
        ExpirationConfiguration expConfig = getExpirationConfiguration(rec.getNames(), expConfigMap);
        int warningPeriod = expConfig == null ? expirationDef.getDaysToExpire() : expConfig.getWarningPeriod();
        boolean sendNotification = expConfig == null ? expirationDef.isEnabled() : expConfig.getSendNotification();

        // The status is computed with the resolved warning period, so a per-resource period
        // overrides the default for this entry.
        rec.setStatus(info.check(warningPeriod));
        Date date = info.getDate();
        // An undated or okay entry is not reported itself; its children are walked with this path
        // as their prefix. The children of a reported entry are never visited.
        if (date == null || rec.getStatus() == Expirable.STATUS.OKAY) {
            messages.addAll(getExpirationNotes(expirationDef, java.util.Arrays.asList(info.getExpirationInfo()), expConfigMap, rec.getNames()));
        } else {
            // With notification disabled, neither this entry nor any of its children produces a
            // record.
            if (sendNotification) {
                int days = info.getDaysToExpire();
                rec.setRemainingDays(days);
                rec.setDate(date);
                messages.add(rec);
            }
        }

        return messages;
    }

	private void log(List<String> messages) {
        for (String str : messages) {
            log.info( str );
        }
	}

    /**
     * Builds the values handed to previewNotification: the report lines joined with a newline
     * after each, the given date (or the current time when null), and the local host as
     * name:address, falling back to Unknown.
     */
    private Map createMap(List<String> messages, Date date) {
        Map<String, Object> map = new HashMap<String, Object>();
        StringBuffer message = new StringBuffer();
        for (String str : messages) {
            message.append(str).append("\n");
        }
        map.put("ExpirationNoticeInfo", message);
        map.put("Date", date != null ? date : new Date());
        try {
            map.put("Host", InetAddress.getLocalHost().getHostName() + ":" + InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            map.put("Host", "Unknown");
            if(log.isDebugEnabled()) {
                log.debug(e);
            }
        }
        return map;
    }

    /**
     * Indexes configurations by id; a later entry with an equal id replaces an earlier one. Null
     * or empty input gives an empty map, so lookups simply miss.
     */
    private Map<ProductResourceIdentifier, ExpirationConfiguration> createExpirationConfigurationMap(Collection<ExpirationConfiguration> expConfigs) {
        Map<ProductResourceIdentifier, ExpirationConfiguration> expConfigMap = new HashMap<ProductResourceIdentifier, ExpirationConfiguration> ();
        if (expConfigs != null && !expConfigs.isEmpty()) {
            for ( ExpirationConfiguration expConfig : expConfigs ) {
                expConfigMap.put(expConfig.getId(), expConfig);
            }
        }
        return expConfigMap;
    }

    private ExpirationConfiguration getExpirationConfiguration(List<String> names,
                                                               Map<ProductResourceIdentifier, ExpirationConfiguration> expConfigMap) {
        // Only the first three names form the key, so deeper levels share their ancestor's
        // configuration.
        if (names != null && names.size() >= 3 && !StringUtils.isEmpty(names.get(0)) &&
                !StringUtils.isEmpty(names.get(1)) && !StringUtils.isEmpty(names.get(2))) {
            // The constructor takes the third name first: path [m, r, db] becomes identifier (db,
            // m, r).
            ProductResourceIdentifier id = new ProductResourceIdentifier(names.get(2), names.get(0), names.get(1));
            return expConfigMap.get(id);
        }
        return null;
    }
}
