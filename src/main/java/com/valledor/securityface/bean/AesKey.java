package com.valledor.securityface.bean;

/**
 * The AES-256-CBC key (32 characters) and initialisation vector (16 characters) that
 * {@link com.valledor.securityface.launcher.SecurityFace} uses as their ASCII bytes.
 */
public class AesKey {

    private final String key;
    private final String iv;

    public AesKey(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
