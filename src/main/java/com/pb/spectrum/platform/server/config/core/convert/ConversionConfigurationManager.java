/*
 * Declares conversion operations and the settings that steer them. It offers a check of whether
 * one class can be converted to another and a locale-aware conversion to a target class and
 * subtype. Get/set pairs cover per-type default values, null-handling actions per type family,
 * date, time and number patterns, the locale, and the BigDecimal minimum fraction count. Defaults,
 * patterns and null actions are all exchanged as strings. Only canConvert, convert and
 * setBigDecimalMinimumFractions declare ConversionConfigurationException; the other setters
 * declare no checked exception.
 */
package com.pb.spectrum.platform.server.config.core.convert;

import com.pb.spectrum.platform.server.config.api.convert.ConversionConfigurationProvider;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public interface ConversionConfigurationManager extends ConversionConfigurationProvider {

	/**
	 * Shared constant, so every user of this interface refers to the same access-control type
	 * string.
	 */
	public static final String	CONVERSION_CONFIG_ACL_TYPE = "Platform.System Conversion Configuration";
	
	public boolean canConvert(
		Class<?>	fromType, 
		Class<?>	toType
	) throws ConversionConfigurationException;

	/**
	 * tgtType is a raw Class, and tgtSubtype and locale travel with it. The result is only known
	 * to be Serializable, so callers must cast it.
	 */
	public Serializable convert(
		Serializable	value,
		Class			tgtType,
		Locale			locale,
		String			tgtSubtype
	) throws ConversionConfigurationException;
	
	public int getBigDecimalMinimumFractions();

	/**
	 * The only setter here that declares a checked exception, so callers must handle a rejected
	 * value.
	 */
	public void setBigDecimalMinimumFractions(
		int	minimumFractions
	) throws ConversionConfigurationException;
	
	public String getDefaultAction();

	public void setDefaultAction(
		String	defaultAction
	);
	
	public String getDefaultStringValue();

	public void setDefaultStringValue(
		String	defaultStringValue
	);

	public String getDefaultIntegerValue();

	public void setDefaultIntegerValue(
		String	defaultIntegerValue
	);

	public String getDefaultLongValue();

	public void setDefaultLongValue(
		String	defaultLongValue
	);

	public String getDefaultFloatValue();

	public void setDefaultFloatValue(
		String	defaultFloatValue
	);

	public String getDefaultDoubleValue();

	public void setDefaultDoubleValue(
		String	defaultDoubleValue
	);

	public String getDefaultBigDecimalValue();

	public void setDefaultBigDecimalValue(
		String	defaultBigDecimalValue
	);

	public String getDefaultBooleanValue();

	public void setDefaultBooleanValue(
		String	defaultBooleanValue
	);

	public String getDefaultDateTimeValue();

	public void setDefaultDateTimeValue(
		String	defaultDateTimeValue
	);

	public String getDefaultDateValue();

	public void setDefaultDateValue(
		String	defaultDateValue
	);

	public String getDefaultTimeValue();

	public void setDefaultTimeValue(
		String	defaultTimeValue
	);

	public String getDateTimePattern();

	public void setDateTimePattern(
		String	dateTimePattern
	);

	public String getDatePattern();

	public void setDatePattern(
		String	datePattern
	);

	public String getTimePattern();

	public void setTimePattern(
		String	timePattern
	);

	public String getDoubleNumberPattern();

	public void setDoubleNumberPattern(
		String	doubleNumberPattern
	);

	public String getIntegerNumberPattern();

	public void setIntegerNumberPattern(
		String	integerNumberPattern
	);

	/**
	 * The locale is exposed twice, as a Locale object and as a string through getLocaleValue and
	 * setLocaleValue.
	 */
	public Locale getLocale();

	public void setLocale(
		Locale	locale
	);

	public String getLocaleValue();

	public void setLocaleValue(
		String	localeValue
	);

	/**
	 * Each LocaleDescriptor carries a name and date-time, date, time and number pattern lists.
	 * They sort by name, and a descriptor with a null name orders first.
	 */
	public Collection<LocaleDescriptor> listLocaleDescriptors();
	
	public String getNullActionString();

	public void setNullActionString(
		String	nullActionString
	);

	public String getNullActionBoolean();

	public void setNullActionBoolean(
		String	nullActionBoolean
	);

	public String getNullActionNumeric();

	public void setNullActionNumeric(
		String	nullActionNumeric
	);

	public String getNullActionDates();

	public void setNullActionDates(
		String	nullActionDates
	);

	/**
	 * Takes options as a string-to-string map.
	 */
	public void registerOptions(
		Map<String, String>	options
	);

}
