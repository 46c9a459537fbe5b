package com.pb.spectrum.platform.server.config.core.license.impl;

import com.pb.spectrum.api.persistence.FieldConverter;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.platform.server.config.api.license.License;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.AbstractLicenseUnmarshaller;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.LicenseMarshaller;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.LicenseUnmarshallerFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Field converter for marshalling/un-marshalling the XML to/from the DB. 
 * Field converters are used by the framework's persistence provider.
 */
public class LicenseFieldConverter implements FieldConverter<License, String> {

	/**
	 * This method encrypts a License java object into XML formatted string ready to be stored in DB
	 */
	@Override
	public String marshal(License value)
	{
		try
		{
			LicenseMarshaller marshaller = new LicenseMarshaller();
			String licenseXML = marshaller.marshall(value);
			
			XMLEncryptor encryptor = new XMLEncryptor();
			String encryptedXML = encryptor.encrypt(licenseXML);
			
			// Output without the "EncryptedData" marker counts as unencrypted and is refused, so
			// plain XML is never stored.
			if(encryptedXML == null || !(StringUtils.contains(encryptedXML, "EncryptedData"))) 
			{
				throw new LicenseConfigurationException("Failed to encrypt license. Add license failed.");
			}
			else return encryptedXML;
		}
		catch (LicenseConfigurationException e)
		{
			// Checked license errors are wrapped as PersistenceException to fit the FieldConverter
			// signature.
			throw new PersistenceException(e);
		}
	};

	/**
	 * This method decrypts XML stored in a DB and returns java object
	 */
	@Override
	public License unmarshal(String value)
	{
		try
		{
			XMLEncryptor encryptor = new XMLEncryptor();
			String licenseXML = encryptor.decrypt(value);
			
			// The marker still present after decryption means decryption left the data encrypted;
			// that is reported as a load failure.
			if(licenseXML == null || (StringUtils.contains(licenseXML, "EncryptedData"))) 
			{
				throw new LicenseConfigurationException("Failed to decrypt license. Load license failed.");
			}
			else 
			{
				// The factory picks an unmarshaller from the XML content, so older stored formats
				// can still load.
				AbstractLicenseUnmarshaller unmarshaller = LicenseUnmarshallerFactory.getUnmarshaller(licenseXML);
				return unmarshaller.unmarshall();
			}
		}
		catch (LicenseConfigurationException e)
		{
			throw new PersistenceException(e);
		}
	
	};
}
