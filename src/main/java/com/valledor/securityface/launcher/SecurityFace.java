/*
 * Encryption and decryption share one helper that builds a new Cipher on every call, so no Cipher
 * is shared between calls.
 */
package com.valledor.securityface.launcher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS#5 padding. A wrong key, IV or cipher text ends in an IllegalStateException.
 */
public final class SecurityFace {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private SecurityFace() {
    }

    public static byte[] encryptByAES256CBC(byte[] key, byte[] iv, byte[] data) {
        return doAES256CBC(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decryptByAES256CBC(byte[] key, byte[] iv, byte[] data) {
        return doAES256CBC(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] doAES256CBC(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key length selects the AES variant: 32 bytes gives AES-256, and other lengths
            // such as 16 give another variant or an InvalidKeyException. The IV must be 16 bytes.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // The original security exception is kept as the cause.
            throw new IllegalStateException("SecurityFace::AES-256-CBC " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failure!", e);
        }
    }
}
