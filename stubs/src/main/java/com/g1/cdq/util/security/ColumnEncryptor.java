// Stand-in for the platform's ColumnEncryptor: reversible AES-GCM encryption of stored values, with
// a key kept in the data folder (config.data.dir), made on first use.
package com.g1.cdq.util.security;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ColumnEncryptor {

    private static final String KEY_FILE = "column.key";
    private static final int IV_LENGTH = 12;
    private static ColumnEncryptor instance;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    private ColumnEncryptor(SecretKey key) {
        this.key = key;
    }

    public static synchronized ColumnEncryptor getInstance() {
        if (instance != null) {
            return instance;
        }
        Path keyFile = Path.of(System.getProperty("config.data.dir", "data"), KEY_FILE).toAbsolutePath();
        try {
            if (!Files.exists(keyFile)) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                Files.createDirectories(keyFile.getParent());
                Files.write(keyFile, generator.generateKey().getEncoded());
            }
            instance = new ColumnEncryptor(new SecretKeySpec(Files.readAllBytes(keyFile), "AES"));
            return instance;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] bytes = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
