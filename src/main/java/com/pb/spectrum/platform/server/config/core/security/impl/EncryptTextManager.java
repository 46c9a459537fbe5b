/*
 * Exposes one JMX operation that encrypts a caller-supplied string and returns the result. All of
 * the work is delegated to the shared ColumnEncryptor instance, which is fetched once when the
 * bean is created.
 */
package com.pb.spectrum.platform.server.config.core.security.impl;

import com.g1.cdq.util.security.ColumnEncryptor;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Manager for EncryptText
 */

@ManagedResource(objectName = "com.pb.spectrum.platform.config:manager=EncryptTextManager", 
				 description = "EncryptText Manager")
public class EncryptTextManager {
    
	/**
	 * Fetched from the singleton accessor at construction, so every encryptString call goes
	 * through the same encryptor.
	 */
	ColumnEncryptor encryptor = ColumnEncryptor.getInstance();
	
	@ManagedOperation(description = "Encrypt Text")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "Text", description = "Required field. String to encrypt.")})
    public String encryptString(String text)
    {
		return encryptor.encrypt(text);
    }
}
