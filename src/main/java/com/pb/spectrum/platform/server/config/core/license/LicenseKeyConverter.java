package com.pb.spectrum.platform.server.config.core.license;

import org.w3c.dom.Document;

/**
 * Key file converter used specifically for backward compatibility with older
 * versions of licenses.
 */
public interface LicenseKeyConverter
{

	/**
	 * Converts one XML format to other.
	 * 
	 * @param copy
	 *            Document to be converted.
	 * @return Newly converted document (preferably clone)
	 * @throws ConverterException
	 *             Thrown in case of any element inconsistency.
	 */
	public abstract Document convert(Document copy) throws ConverterException;

}
