package com.pb.spectrum.platform.server.config.core.convert;

import com.pb.spectrum.api.datetime.Locale;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines a locale descriptor that combines iso defined locale properties and a name and collection of arbitrary pattern values.
 * 
 *
 */
@XmlType(name="LocaleDescriptor")
public class LocaleDescriptor extends Locale implements Comparable<LocaleDescriptor> {

	/**
	 * Used as the sort key in compareTo; it does not take part in the locale identity.
	 */
	private String name;

	private List<String> dateTimePatterns;
	private List<String> datePatterns;
	private List<String> timePatterns;
	private List<String> numberPatterns;

	public LocaleDescriptor() {
		super();
	}
	
	public LocaleDescriptor(
		String			name,
		String			language,
		String			country,
		String			variant,
		List<String>	dateTimePatterns,
		List<String>	datePatterns,
		List<String>	timePatterns,
		List<String>	numberPatterns
	) {
		// Language, country and variant are kept by the superclass, and only the name and pattern
		// lists are held here.
		super(language, country, variant);
		this.name = name;
		// The lists are stored as given, without copying, so the caller's later changes show
		// through.
		this.dateTimePatterns = dateTimePatterns;
		this.datePatterns = datePatterns;
		this.timePatterns = timePatterns;
		this.numberPatterns = numberPatterns;
	}
	
	/**
	 * Gets the name associated with the locale definition.
	 * This is expected to be a human-readable label but has no minimum or maximum length.
	 * @return	the name
	 */
	@XmlElement(name = "name")
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the collection of arbitrary formatting patterns associated with the date time as a string for the locale.
	 * @return	the date time as a string patterns
	 */
	@XmlElementWrapper
	@XmlElement(name = "pattern")
	public List<String> getDateTimePatterns() {
		return dateTimePatterns;
	}
	
	/**
	 * Gets the collection of arbitrary formatting patterns associated with the date as a string for the locale.
	 * @return	the date as a string patterns
	 */
	@XmlElementWrapper
	@XmlElement(name = "pattern")
	public List<String> getDatePatterns() {
		return datePatterns;
	}
	
	/**
	 * Gets the collection of arbitrary formatting patterns associated with the time as a string for the locale.
	 * @return	the time as a string patterns
	 */
	@XmlElementWrapper
	@XmlElement(name = "pattern")
	public List<String> getTimePatterns() {
		return timePatterns;
	}
	
	/**
	 * Gets the collection of arbitrary formatting patterns associated with the number as a string for the locale.
	 * @return	the number as a string patterns
	 */
	@XmlElementWrapper
	@XmlElement(name = "pattern")
	public List<String> getNumberPatterns() {
		return numberPatterns;
	}
	
	/**
	 * Compares this descriptor to another, applying a sort order based on the descriptor name.
	 * @param	o	the other descriptor
	 * @return  a negative integer, zero, or a positive integer as this descriptor is less than, equal to, or greater than the other descriptor.
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(
		LocaleDescriptor	o
	) {
		// Null sorts first, so any descriptor compares greater than null.
		if (o == null)
			return 1;
		
		// A descriptor with a name sorts after one without. For example, "French" versus a null
		// name gives 1.
		if (this.name != null)
			return (o.name != null) ? this.name.compareTo(o.name) : 1;
		
		// Two unnamed descriptors compare equal, which is not consistent with equals on the locale
		// fields.
		return (o.name != null) ? (-1) : 0;
	}

}
