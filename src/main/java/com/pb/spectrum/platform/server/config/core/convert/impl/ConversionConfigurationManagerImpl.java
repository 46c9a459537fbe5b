/*
 * Holds the settings for field type conversion and pushes them to a conversion runtime. The
 * settings are the action taken when a conversion fails, per-type null handling, per-type fallback
 * values, date, time and number patterns, a locale, and extra named options. Each setter updates
 * one field, builds a fresh ConversionConfiguration through getConversionConfiguration and hands
 * it to the ConversionRuntimePublisher, so the runtime receives the whole current state rather
 * than only the changed value. createOptionMap turns the fields and registeredOptions into one
 * string-keyed map, used both for those snapshots and for each convert call, which delegates to
 * the ConversionRuntimeProvider. start needs the ACL manager and the publisher injected first, and
 * listLocaleDescriptors builds a catalogue of per-locale pattern choices once and caches it.
 */
package com.pb.spectrum.platform.server.config.core.convert.impl;

import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.g1.dcg.stage.type.ConversionConfiguration;
import com.g1.dcg.stage.type.FailedTransformationAction;
import com.g1.dcg.stage.type.NullValueTransformationAction;
import com.g1.dcg.stage.type.TypeConverterException;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.locale.LocaleUtil;
import com.pb.spectrum.platform.server.config.core.acl.AclConfigurationManager;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationException;
import com.pb.spectrum.platform.server.config.core.convert.ConversionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.convert.LocaleDescriptor;
import com.pb.spectrum.platform.server.runtime.api.convert.ConversionRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.convert.ConversionRuntimeProvider;
import com.pb.spectrum.platform.server.runtime.api.convert.ConversionRuntimePublisher;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.format.DateTimeFormat;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.access.prepost.PreAuthorize;

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=ConversionConfigurationManager", description = "Conversion Configuration Manager")
@PersistentManager(persistName = "conversionManager")
public class ConversionConfigurationManagerImpl implements
		ConversionConfigurationManager {

	private static final String OBJECT_TYPE = "Conversion";
	/**
	 * Joda-Time style codes for patternForStyle: the first character picks the date style and the
	 * second the time style, from S, M, L and F (short to full). This group asks for both parts,
	 * e.g. "SS" means short date plus short time.
	 */
	private static final String STYLE_SHORT_DATE_TIME = "SS";
	private static final String STYLE_MEDIUM_DATE_TIME = "MM";
	private static final String STYLE_LONG_DATE_TIME = "LL";
	private static final String STYLE_FULL_DATE_TIME = "FF";

	/**
	 * A '-' in the second position leaves out the time part, so these codes yield date-only
	 * patterns.
	 */
	private static final String STYLE_SHORT_DATE = "S-";
	private static final String STYLE_MEDIUM_DATE = "M-";
	private static final String STYLE_LONG_DATE = "L-";
	private static final String STYLE_FULL_DATE = "F-";

	/**
	 * A '-' in the first position leaves out the date part, so these codes yield time-only
	 * patterns.
	 */
	private static final String STYLE_SHORT_TIME = "-S";
	private static final String STYLE_MEDIUM_TIME = "-M";
	private static final String STYLE_LONG_TIME = "-L";
	private static final String STYLE_FULL_TIME = "-F";

	/**
	 * Used only for the locale-neutral "None" descriptor that listLocaleDescriptors puts first;
	 * the locale-specific descriptors get their patterns from Joda-Time instead.
	 */
	private static final String[] DATE_TIME_PATTERNS = { "yyyy-MM-dd'T'hh:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssz", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss" };

	private static final String[] DATE_PATTERNS = { "M/d/yy", "yyyy-MM-dd" };

	private static final String[] TIME_PATTERNS = { "hh:mm:ss.SSSZ", "HH:mm:ss" };

	/**
	 * DecimalFormat patterns for the "None" descriptor; '¤' is the DecimalFormat currency-sign
	 * placeholder, replaced by the locale's currency symbol when formatting.
	 */
	private static final String[] NUMBER_PATTERNS = { "#,##0", "¤#,##0.00", "#,##0%" };

	/**
	 * Held as a FailedTransformationAction rather than a string; setDefaultAction converts its
	 * argument with valueOf, and getDefaultAction returns toString of the stored value.
	 */
	@PersistentAttribute
	private FailedTransformationAction defaultAction = FailedTransformationAction.valueOf("FailDataflow");

    /**
     * Starts at 38, which is also the lowest value setBigDecimalMinimumFractions accepts, so the
     * field never holds less than 38.
     */
    @PersistentAttribute
	private int minimumBigDecimalFractionPlaces = 38;

	/**
	 * The four null-action fields are stored as plain strings, initialised from
	 * NullValueTransformationAction names, and go into the option map under the
	 * null.value.action.* keys. Strings and dates default to PassNull; booleans and numerics
	 * default to FailForNull.
	 */
	@PersistentAttribute
	private String nullActionString = NullValueTransformationAction.PassNull
			.toString();

	@PersistentAttribute
	private String nullActionBoolean = NullValueTransformationAction.FailForNull
			.toString();

	@PersistentAttribute
	private String nullActionNumeric = NullValueTransformationAction.FailForNull
			.toString();

	@PersistentAttribute
	private String nullActionDates = NullValueTransformationAction.PassNull
			.toString();

	/**
	 * Each fallback value is kept as a string and placed as-is in the option map under its
	 * type_converter.*.default.value key; its initial value comes from the matching public
	 * DEFAULT_* constant.
	 */
	@PersistentAttribute
	private String defaultStringValue = DEFAULT_STRING_VALUE;

	@PersistentAttribute
	private String defaultIntegerValue = DEFAULT_INTEGER_VALUE;

	@PersistentAttribute
	private String defaultLongValue = DEFAULT_LONG_VALUE;

	@PersistentAttribute
	private String defaultFloatValue = DEFAULT_FLOAT_VALUE;

	@PersistentAttribute
	private String defaultDoubleValue = DEFAULT_DOUBLE_VALUE;

	@PersistentAttribute
	private String defaultBigDecimalValue = DEFAULT_BIG_DECIMAL_VALUE;

	@PersistentAttribute
	private String defaultBooleanValue = DEFAULT_BOOLEAN_VALUE;

	@PersistentAttribute
	private String defaultDateTimeValue = DEFAULT_DATE_TIME_VALUE;

	@PersistentAttribute
	private String defaultDateValue = DEFAULT_DATE_VALUE;

	@PersistentAttribute
	private String defaultTimeValue = DEFAULT_TIME_VALUE;

	/**
	 * The five pattern fields start as null. Until a setter or registerOptions assigns them,
	 * createOptionMap puts their keys into the map with null values, which HashMap allows.
	 */
	@PersistentAttribute
	private String dateTimePattern;

	@PersistentAttribute
	private String datePattern;

	@PersistentAttribute
	private String timePattern;

	@PersistentAttribute
	private String doubleNumberPattern;

	@PersistentAttribute
	private String integerNumberPattern;

	/**
	 * Stored as the string form produced by LocaleUtil.format, using the JVM default locale at
	 * construction; getLocale parses it back on each call.
	 */
	@PersistentAttribute
	private String localeValue = LocaleUtil.format(Locale.getDefault());

	/**
	 * Options with keys that registerOption does not map to a dedicated field. createOptionMap
	 * copies this map first and then writes the fixed keys over it, so an entry here under a fixed
	 * key, such as null.value.action.string, is replaced in the result.
	 */
	private Map<String, Serializable> registeredOptions = new HashMap<String, Serializable>();

	/**
	 * Cache for listLocaleDescriptors; null until the first call, after which every call returns
	 * this same list instance.
	 */
	private Collection<LocaleDescriptor> localeDescriptors;

	public static final String DEFAULT_DATE_TIME_VALUE = "1970-01-01T00:00:00";
	public static final String DEFAULT_DATE_VALUE = "1970-01-01";
	public static final String DEFAULT_TIME_VALUE = "00:00:00";
	public static final String DEFAULT_STRING_VALUE = "";
	public static final String DEFAULT_LONG_VALUE = "0";
	public static final String DEFAULT_INTEGER_VALUE = "0";
	public static final String DEFAULT_DOUBLE_VALUE = "0.0";
	/**
	 * The big decimal fallback written out in plain notation with many zero fraction digits.
	 */
	public static final String DEFAULT_BIG_DECIMAL_VALUE = "0.0000000000000000000000000000000000000000";
	public static final String DEFAULT_FLOAT_VALUE = "0";
	public static final String DEFAULT_BOOLEAN_VALUE = "false";

	private AclConfigurationManager aclConfigurationManager;
	private ConversionRuntimePublisher conversionRuntimePublisher;
	private ConversionRuntimeProvider conversionRuntimeProvider;

	/**
	 * Target of every publish: each setter and start pass it a freshly built
	 * ConversionConfiguration.
	 */
	public void setConversionRuntimePublisher(
			ConversionRuntimePublisher runtimePublisher) {
		this.conversionRuntimePublisher = runtimePublisher;
	}

	/**
	 * Receives the canConvert and convert calls; this class wraps its exceptions in
	 * ConversionConfigurationException.
	 */
	public void setConversionRuntimeProvider(
			ConversionRuntimeProvider runtimeProvider) {
		this.conversionRuntimeProvider = runtimeProvider;
	}

	public void setAclConfigurationManager(
			AclConfigurationManager configMgr) {
		this.aclConfigurationManager = configMgr;
	}

	/**
	 * Registers the ACL type that the WRITE permission checks on the setters refer to. This must
	 * run before those checks can resolve. The kept settings are then published to the runtime.
	 */
	@SystemMethod
	public void start() {
		// Runs before the publish on the next line, so the ACL type is registered even if building
		// or publishing the configuration throws.
		aclConfigurationManager.registerType(
				"Platform.System Conversion Configuration", 2, true);
		// Publishes whatever the fields hold when start runs, including any values already placed
		// by registerOptions.
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	public int getBigDecimalMinimumFractions() {
	    return minimumBigDecimalFractionPlaces;
	}

	@Override
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setBigDecimalMinimumFractions(int minimumBigDecimalFractionPlaces) throws ConversionConfigurationException {
	    // The bound is inclusive of 38: for example, 37 throws and leaves the field and the
	    // runtime unchanged, while 38 and above are stored and published.
	    if (minimumBigDecimalFractionPlaces < 38) {
	        throw new ConversionConfigurationException("Minimum number of decimal points supplied to the Conversion Configuration Manager is less than what is to be supported by the system. Please input a number larger than: 38");
	    }
	    this.minimumBigDecimalFractionPlaces = minimumBigDecimalFractionPlaces;
	    this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedOperation(description = "Check to see if types can be converted")
	@ManagedOperationParameters({
			@ManagedOperationParameter(name = "fromType", description = "From type name"),
			@ManagedOperationParameter(name = "toType", description = "To type name") })
	public boolean canConvert(Class<?> fromTypeClass, Class<?> toTypeClass) throws ConversionConfigurationException {
		// TypeConverterException from the provider is rethrown as
		// ConversionConfigurationException, so callers handle only the manager's exception type.
		try {
			return this.conversionRuntimeProvider.canConvert(fromTypeClass, toTypeClass);
		} catch (TypeConverterException e) {
			throw new ConversionConfigurationException(e);
		}
	}

	@Override
	@ManagedAttribute(description = "Get the default action for failed field type conversion (FailDataflow, FailDataMap, UseDefaultValue)", defaultValue = "FailDataflow", persistPolicy = "OnUpdate")
	public String getDefaultAction() {
		return this.defaultAction.toString();
	}

	@Override
	@ManagedAttribute(description = "Set the default action for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	@Audit(event = "Update", objectId = "Type Conversion", module = "Platform", tags = "Configuration", objectType = OBJECT_TYPE, level = AuditLogger.Level.INFO, exceptionConvertsToError = true)
	public void setDefaultAction(String defaultAction) {
		// The string is converted through FailedTransformationAction.valueOf before assignment; if
		// that call throws, the field keeps its old value and nothing is published.
		this.defaultAction = FailedTransformationAction.valueOf(defaultAction);
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default action for handle Null values of String type (FailForNull, PassNull)", defaultValue = "PassNull", persistPolicy = "OnUpdate")
	public String getNullActionString() {
		return nullActionString;
	}

	@Override
	@ManagedAttribute(description = "Set the default action for handle Null values of String type")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	@Audit(event = "Update", objectId = "Type Conversion", module = "Platform", tags = "Configuration", objectType = OBJECT_TYPE, level = AuditLogger.Level.INFO, exceptionConvertsToError = true)
	public void setNullActionString(String action) {
		// Stored as given, with no check against the NullValueTransformationAction names; the
		// value reaches the runtime only as a string in the option map.
		nullActionString = action;
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());

	}

	@Override
	@ManagedAttribute(description = "Get the default action for handle Null values of Boolean type (FailForNull, PassNull)", defaultValue = "FailForNull", persistPolicy = "OnUpdate")
	public String getNullActionBoolean() {
		return nullActionBoolean;
	}

	@Override
	@ManagedAttribute(description = "Set the default action for handle Null values of Boolean type")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	@Audit(event = "Update", objectId = "Type Conversion", module = "Platform", tags = "Configuration", objectType = OBJECT_TYPE, level = AuditLogger.Level.INFO, exceptionConvertsToError = true)
	public void setNullActionBoolean(String action) {
		// Same as the string variant: stored unchecked, then published with the full
		// configuration.
		nullActionBoolean = action;
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());

	}

	@Override
	@ManagedAttribute(description = "Get the default action for handle Null values of Numeric type (FailForNull, PassNull)", defaultValue = "FailForNull", persistPolicy = "OnUpdate")
	public String getNullActionNumeric() {
		return nullActionNumeric;
	}

	@Override
	@ManagedAttribute(description = "Set the default action for handle Null values of Numeric type")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	@Audit(event = "Update", objectId = "Type Conversion", module = "Platform", tags = "Configuration", objectType = OBJECT_TYPE, level = AuditLogger.Level.INFO, exceptionConvertsToError = true)
	public void setNullActionNumeric(String action) {
		// Stored unchecked; the single numeric setting covers every number type in the option map.
		nullActionNumeric = action;
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());

	}

	@Override
	@ManagedAttribute(description = "Get the default action for handle Null values of Dates type (FailForNull, PassNull)", defaultValue = "PassNull", persistPolicy = "OnUpdate")
	public String getNullActionDates() {
		return nullActionDates;
	}

	@Override
	@ManagedAttribute(description = "Set the default action for handle Null values of Dates type")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	@Audit(event = "Update", objectId = "Type Conversion", module = "Platform", tags = "Configuration", objectType = OBJECT_TYPE, level = AuditLogger.Level.INFO, exceptionConvertsToError = true)
	public void setNullActionDates(String action) {
		// Stored unchecked; this one setting is published for date, time and datetime alike.
		nullActionDates = action;
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());

	}

	@Override
	public void registerOptions(Map<String, String> newOptions) {
		// Routes each entry through registerOption. The String values fit its Serializable
		// parameter, and its casts back to String always succeed for entries from this map.
		// Nothing is published here: convert sees the new values on its next call because it
		// rebuilds the option map each time, but the publisher receives them only when start or a
		// setter next publishes.
		newOptions.forEach(this::registerOption);
	}

	@Override
	@ManagedAttribute(description = "Get the default string value for failed field type conversion", defaultValue = "", persistPolicy = "OnUpdate")
	public String getDefaultStringValue() {
		return defaultStringValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default string value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultStringValue(String defaultValue) {
		// No validation, so any string, including empty, becomes the fallback.
		defaultStringValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default integer value for failed field type conversion", defaultValue = "0", persistPolicy = "OnUpdate")
	public String getDefaultIntegerValue() {
		return defaultIntegerValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default integer value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultIntegerValue(String defaultValue) {
		// Make sure value is a valid integer
		Integer.parseInt(defaultValue);
		// Reached only if parseInt succeeded; otherwise NumberFormatException leaves the field and
		// the runtime unchanged. The original text is kept, not the parsed value: "+5" is stored
		// as "+5", while "12a" or "3000000000" throws.
		defaultIntegerValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default long value for failed field type conversion", defaultValue = "0", persistPolicy = "OnUpdate")
	public String getDefaultLongValue() {
		return defaultLongValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default long value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultLongValue(String defaultValue) {
		// Make sure value is a valid long
		Long.parseLong(defaultValue);
		// Same pattern with Long.parseLong, so "3000000000" is accepted here although the integer
		// setter rejects it; the original text is stored.
		defaultLongValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default float value for failed field type conversion", defaultValue = "0", persistPolicy = "OnUpdate")
	public String getDefaultFloatValue() {
		return defaultFloatValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default float value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultFloatValue(String defaultValue) {
		// Make sure value is a valid float
		Float.parseFloat(defaultValue);
		// Float.parseFloat accepts forms such as "1e3" or "2.5f"; the string is stored as typed,
		// not re-rendered from the float.
		defaultFloatValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default double value for failed field type conversion", defaultValue = "0.0", persistPolicy = "OnUpdate")
	public String getDefaultDoubleValue() {
		return defaultDoubleValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default double value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultDoubleValue(String defaultValue) {
		// Make sure value is a valid double
		Double.parseDouble(defaultValue);
		// Double.parseDouble accepts forms such as "1e-3" and "NaN", and the text is stored
		// unchanged.
		defaultDoubleValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
    @ManagedAttribute(description = "Get the default big decimal value for failed field type conversion", persistPolicy = "OnUpdate")
    public String getDefaultBigDecimalValue() {
        return defaultBigDecimalValue;
    }

	@Override
	@ManagedAttribute(description = "Set the default big decimal value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultBigDecimalValue(String defaultValue) {
	    // Make sure value is a valid number
        Double.parseDouble(defaultValue);
        // Unlike the other numeric setters, the stored value is normalised: "1E+3" becomes "1000"
        // and "0.50" stays "0.50". A string that passes the Double check but not the BigDecimal
        // constructor, such as "NaN" or "2.5f", throws NumberFormatException here before
        // assignment, so the field keeps its old value either way.
        defaultBigDecimalValue = new BigDecimal(defaultValue).toPlainString();
        this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default boolean value for failed field type conversion", defaultValue = "false", persistPolicy = "OnUpdate")
	public String getDefaultBooleanValue() {
		return defaultBooleanValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default boolean value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultBooleanValue(String defaultValue) {
		Boolean.parseBoolean(defaultValue);
		defaultBooleanValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default datetime value for failed field type conversion", defaultValue = DEFAULT_DATE_TIME_VALUE, persistPolicy = "OnUpdate")
	public String getDefaultDateTimeValue() {
		return defaultDateTimeValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default datetime value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultDateTimeValue(String defaultValue) {
		// The three date and time fallbacks are stored without parsing, unlike the numeric ones,
		// and keep their text exactly as supplied.
		defaultDateTimeValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default date value for failed field type conversion", defaultValue = DEFAULT_DATE_VALUE, persistPolicy = "OnUpdate")
	public String getDefaultDateValue() {
		return defaultDateValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default date value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultDateValue(String defaultValue) {
		defaultDateValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default time value for failed field type conversion", defaultValue = DEFAULT_TIME_VALUE, persistPolicy = "OnUpdate")
	public String getDefaultTimeValue() {
		return defaultTimeValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default time value for failed field type conversion")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDefaultTimeValue(String defaultValue) {
		defaultTimeValue = defaultValue;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the date time pattern", persistPolicy = "OnUpdate")
	public String getDateTimePattern() {
		return dateTimePattern;
	}

	@Override
	@ManagedAttribute(description = "Set the date time pattern")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDateTimePattern(String pattern) {
		// Patterns are stored and published without validation; whether a pattern is usable is
		// decided wherever the runtime applies the type_converter.*.pattern option.
		dateTimePattern = pattern;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the date pattern", persistPolicy = "OnUpdate")
	public String getDatePattern() {
		return datePattern;
	}

	@Override
	@ManagedAttribute(description = "Set the date pattern")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDatePattern(String pattern) {
		datePattern = pattern;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the time pattern", persistPolicy = "OnUpdate")
	public String getTimePattern() {
		return timePattern;
	}

	@Override
	@ManagedAttribute(description = "Set the time pattern")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setTimePattern(String pattern) {
		timePattern = pattern;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the double/decimal number pattern", persistPolicy = "OnUpdate")
	public String getDoubleNumberPattern() {
		return doubleNumberPattern;
	}

	@Override
	@ManagedAttribute(description = "Set the double/decimal number pattern.")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setDoubleNumberPattern(String pattern) {
		// Placed in the option map under type_converter.double.pattern. registerOption has no case
		// for this key, so registerOptions can set it only as a registeredOptions entry, which
		// createOptionMap overwrites with this field.
		doubleNumberPattern = pattern;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the wholes/integer number pattern", persistPolicy = "OnUpdate")
	public String getIntegerNumberPattern() {
		return integerNumberPattern;
	}

	@Override
	@ManagedAttribute(description = "Set the wholes/integer number pattern.")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setIntegerNumberPattern(String pattern) {
		// Placed under type_converter.integer.pattern, which, like the double pattern, is settable
		// only through this setter.
		integerNumberPattern = pattern;
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	public Locale getLocale() {
		// Parsed on every call rather than cached, so a change made through setLocaleValue shows
		// up on the next call.
		return LocaleUtil.parse(localeValue);
	}

	@Override
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setLocale(Locale locale) {
		// Stores the formatted string rather than the Locale, so setLocale and setLocaleValue
		// share the one field and getLocaleValue reflects either.
		this.localeValue = LocaleUtil.format(locale);
		this.conversionRuntimePublisher
				.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	@ManagedAttribute(description = "Get the default locale (format: [country]|[language]|[variant])", persistPolicy = "OnUpdate")
	public String getLocaleValue() {
		return localeValue;
	}

	@Override
	@ManagedAttribute(description = "Set the default locale (format: [country]|[language]|[variant])")
	@PreAuthorize("hasDefaultPermission('Platform.System Conversion Configuration', 'WRITE')")
	public void setLocaleValue(String locale) {
		// The string is stored unparsed; it becomes a Locale only when getLocale runs, which
		// happens in the publish on the next line through getConversionConfiguration.
		this.localeValue = locale;
		this.conversionRuntimePublisher.setConversionConfiguration(this.getConversionConfiguration());
	}

	@Override
	public Serializable convert(Serializable value, Class toType,
			Locale fromLocale, String fromPattern)
			throws ConversionConfigurationException {
		try {
			// A new option map is built for each call, so every conversion sees the current fields
			// and registered options; fromLocale and fromPattern are passed straight through and
			// are not taken from the stored locale or pattern settings.
			return this.conversionRuntimeProvider.convert(value, toType, fromLocale, fromPattern, createOptionMap());
		} catch (ConversionRuntimeException e) {
			throw new ConversionConfigurationException(e);
		}
	}

	@Override
	public Collection<LocaleDescriptor> listLocaleDescriptors() {
		// Once built, the list is returned directly on every later call, so all callers share one
		// list instance.
		if (this.localeDescriptors != null) {
			return this.localeDescriptors;
		}

		List<LocaleDescriptor> descriptors = new ArrayList<LocaleDescriptor>();

		// One descriptor is built for each locale that DateFormat reports as available.
		for (Locale locale : DateFormat.getAvailableLocales()) {
			String name = locale.getDisplayName();

			// LinkedHashSet drops repeated patterns while keeping short-to-full order; for
			// example, if a locale's long and full datetime patterns are identical, the resulting
			// list has three entries instead of four.
			Set<String> dateTimePatternSet = new LinkedHashSet<String>();
			dateTimePatternSet.add(DateTimeFormat.patternForStyle(STYLE_SHORT_DATE_TIME, locale));
			dateTimePatternSet.add(DateTimeFormat.patternForStyle(STYLE_MEDIUM_DATE_TIME, locale));
			dateTimePatternSet.add(DateTimeFormat.patternForStyle(STYLE_LONG_DATE_TIME, locale));
			dateTimePatternSet.add(DateTimeFormat.patternForStyle(STYLE_FULL_DATE_TIME, locale));
			List<String> dateTimePatterns = new ArrayList<String>(dateTimePatternSet);

			Set<String> datePatternSet = new LinkedHashSet<String>();
			datePatternSet.add(DateTimeFormat.patternForStyle(STYLE_SHORT_DATE, locale));
			datePatternSet.add(DateTimeFormat.patternForStyle(STYLE_MEDIUM_DATE, locale));
			datePatternSet.add(DateTimeFormat.patternForStyle(STYLE_LONG_DATE, locale));
			datePatternSet.add(DateTimeFormat.patternForStyle(STYLE_FULL_DATE, locale));
			List<String> datePatterns = new ArrayList<String>(datePatternSet);

			Set<String> timePatternSet = new LinkedHashSet<String>();
			timePatternSet.add(DateTimeFormat.patternForStyle(STYLE_SHORT_TIME, locale));
			timePatternSet.add(DateTimeFormat.patternForStyle(STYLE_MEDIUM_TIME, locale));
			timePatternSet.add(DateTimeFormat.patternForStyle(STYLE_LONG_TIME, locale));
			timePatternSet.add(DateTimeFormat.patternForStyle(STYLE_FULL_TIME, locale));
			List<String> timePatterns = new ArrayList<String>(timePatternSet);

			Set<String> numberPatternSet = new LinkedHashSet<String>();
			// The empty pattern goes in first, so it is always the first number choice offered for
			// each locale.
			numberPatternSet.add("");

			NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
			// The casts rely on each NumberFormat factory returning a DecimalFormat for this
			// locale, since only DecimalFormat offers toPattern; any other subclass would raise
			// ClassCastException.
			numberPatternSet.add(((DecimalFormat) nf).toPattern());

			nf = NumberFormat.getIntegerInstance(locale);
			numberPatternSet.add(((DecimalFormat) nf).toPattern());

			nf = NumberFormat.getNumberInstance(locale);
			numberPatternSet.add(((DecimalFormat) nf).toPattern());

			nf = NumberFormat.getPercentInstance(locale);
			numberPatternSet.add(((DecimalFormat) nf).toPattern());

			List<String> numberPatterns = new ArrayList<String>(numberPatternSet);

			LocaleDescriptor descriptor = new LocaleDescriptor(name, locale
					.getLanguage(), locale.getCountry(), locale.getVariant(),
					dateTimePatterns, datePatterns, timePatterns,
					numberPatterns);

			descriptors.add(descriptor);
		}

		// Sorting uses LocaleDescriptor's own ordering and runs before the "None" entry is added,
		// so that entry stays first and is not sorted among the locales.
		Collections.sort(descriptors);

		// The locale-neutral entry has empty language, country and variant, and takes its choices
		// from the fixed pattern arrays at the top of the class.
		LocaleDescriptor localeDescriptor = new LocaleDescriptor("None",
				"", "", "", Arrays.asList(DATE_TIME_PATTERNS), Arrays.asList(DATE_PATTERNS), Arrays.asList(TIME_PATTERNS),
				Arrays.asList(NUMBER_PATTERNS));
		List<LocaleDescriptor> localeDescriptors = new ArrayList<LocaleDescriptor>();
		localeDescriptors.add(localeDescriptor);
		localeDescriptors.addAll(descriptors);
		// The freshly built list becomes the cache, and later calls skip the whole loop above.
		this.localeDescriptors = localeDescriptors;
		return localeDescriptors;
	}

	private void registerOption(String key, Serializable value) {
		// Each recognised key writes directly into the matching field, so it has the same effect
		// as the public setter for that field but without validation, normalisation or publishing.
		// For example, "1E+3" under the bigdecimal key is stored as typed, not as "1000".
		switch (key) {
		case "type_converter.string.default.value":
			defaultStringValue = (String) value;
			break;
		case "type_converter.integer.default.value":
			defaultIntegerValue = (String) value;
			break;
		case "type_converter.long.default.value":
			defaultLongValue = (String) value;
			break;
		case "type_converter.float.default.value":
			defaultFloatValue = (String) value;
			break;
		case "type_converter.double.default.value":
			defaultDoubleValue = (String) value;
			break;
		case "type_converter.boolean.default.value":
			defaultBooleanValue = (String) value;
			break;
		case "type_converter.bigdecimal.default.value":
			defaultBigDecimalValue = (String) value;
			break;
		case "type_converter.date.default.value":
			defaultDateValue = (String) value;
			break;
		case "type_converter.date.pattern":
			datePattern = (String) value;
			break;
		case "type_converter.time.default.value":
			defaultTimeValue = (String) value;
			break;
		case "type_converter.time.pattern":
			timePattern = (String) value;
			break;
		case "type_converter.datetime.default.value":
			defaultDateTimeValue = (String) value;
			break;
		case "type_converter.datetime.pattern":
			dateTimePattern = (String) value;
			break;
		default:
			// Any other key, including the null.value.action.* and the number pattern keys, is
			// kept in registeredOptions; a later entry with the same key replaces the earlier one.
			registeredOptions.put(key, value);
			break;
		}
	}

	@Override
	@ManagedAttribute
	public ConversionConfiguration getConversionConfiguration() {
		// A new object is built on each call. Because createOptionMap also returns a new map, a
		// configuration already handed to the publisher is not changed by later setter calls.
		ConversionConfiguration config = new ConversionConfiguration();
		config.setDefaultAction(defaultAction);
		config.setLocale(getLocale());
		config.setOptions(createOptionMap());
		return config;
	}

	private Map<String, Serializable> createOptionMap() {
		// Copying registeredOptions first and writing the fixed keys afterwards makes the fields
		// take precedence. For example, a registered "type_converter.integer.pattern" of "0" is
		// replaced by integerNumberPattern, even when that field is null.
		Map<String, Serializable> options = new HashMap<String, Serializable>(
				registeredOptions);
		options.put(
				"null.value.action.string",
				nullActionString);
		options.put(
				"null.value.action.boolean",
				nullActionBoolean);
		options.put(
				"null.value.action.numeric",
				nullActionNumeric);
		options.put(
				"null.value.action.dates",
				nullActionDates);
		options.put(
				"type_converter.string.default.value",
				defaultStringValue);
		options.put(
				"type_converter.integer.default.value",
				defaultIntegerValue);
		options.put(
				"type_converter.long.default.value",
				defaultLongValue);
		options.put(
				"type_converter.float.default.value",
				defaultFloatValue);
		options.put(
				"type_converter.double.default.value",
				defaultDoubleValue);
		options.put(
                "type_converter.bigdecimal.default.value",
                defaultBigDecimalValue);
		options.put(
				"type_converter.boolean.default.value",
				defaultBooleanValue);
		options.put(
				"type_converter.datetime.default.value",
				defaultDateTimeValue);
		options.put(
				"type_converter.date.default.value",
				defaultDateValue);
		options.put(
				"type_converter.time.default.value",
				defaultTimeValue);
		options.put(
				"type_converter.datetime.pattern",
				dateTimePattern);
		options.put(
				"type_converter.date.pattern",
				datePattern);
		options.put(
				"type_converter.time.pattern",
				timePattern);
		options.put(
				"type_converter.double.pattern",
				doubleNumberPattern);
		options.put(
				"type_converter.integer.pattern",
				integerNumberPattern);

		return options;
	}

	private void loadPersistentConfiguration() {
		getDefaultAction();
		getDefaultStringValue();
		getDefaultIntegerValue();
		getDefaultLongValue();
		getDefaultFloatValue();
		getDefaultDoubleValue();
		getDefaultBigDecimalValue();
		getBigDecimalMinimumFractions();
		getDefaultBooleanValue();
		getDefaultDateTimeValue();
		getDefaultDateValue();
		getDefaultTimeValue();
		getDoubleNumberPattern();
		getIntegerNumberPattern();
		getDateTimePattern();
		getDatePattern();
		getTimePattern();
		getLocaleValue();
		getNullActionBoolean();
		getNullActionDates();
		getNullActionNumeric();
		getNullActionString();
	}

}
