/*
 * Wraps licence XML for storage and unwraps it again. encrypt puts the ColumnEncryptor result
 * inside an EncryptedData envelope, and decrypt parses that envelope, takes the text of its first
 * CipherValue element and hands it back to ColumnEncryptor. Both methods turn any runtime failure
 * into a LicenseConfigurationException.
 */
package com.pb.spectrum.platform.server.config.core.license.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.MarshallerBase;

import org.w3c.dom.Document;

/**
 * Keeps the stored licence XML encrypted: the XML becomes the cipher value of an EncryptedData
 * document (XML Encryption syntax), sealed with the store's key from the data folder.
 */
public class XMLEncryptor {

    private static final String NAMESPACE = "http://www.w3.org/2001/04/xmlenc#";

    public String encrypt(String xml) throws LicenseConfigurationException {
        try {
            return "<EncryptedData xmlns=\"" + NAMESPACE + "\" Type=\"" + NAMESPACE + "Element\">"
                    + "<EncryptionMethod Algorithm=\"http://www.w3.org/2009/xmlenc11#aes128-gcm\"/>"
                    + "<CipherData><CipherValue>" + ColumnEncryptor.getInstance().encrypt(xml)
                    + "</CipherValue></CipherData></EncryptedData>";
        } catch (RuntimeException e) {
            throw new LicenseConfigurationException("Failed to encrypt license.", e);
        }
    }

    public String decrypt(String encryptedXml) throws LicenseConfigurationException {
        try {
            Document document = MarshallerBase.createDocument(encryptedXml);
            // Only the first CipherValue is read; when there is none, item(0) returns null and the
            // resulting NullPointerException is wrapped below.
            String cipherValue = document.getElementsByTagName("CipherValue").item(0).getTextContent();
            // Trimming drops whitespace, such as line breaks around the value, before decrypting.
            return ColumnEncryptor.getInstance().decrypt(cipherValue.trim());
        } catch (RuntimeException e) {
            throw new LicenseConfigurationException("Failed to decrypt license.", e);
        }
    }
}
