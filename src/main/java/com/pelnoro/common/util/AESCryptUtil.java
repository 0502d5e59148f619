package com.pelnoro.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes values sent to the server (phone, user name, passwords, ids): AES/ECB/PKCS5Padding with
 * the key below, output as Base64 (no line breaks) of the cipher text.
 */
public class AESCryptUtil {

    /** 16 bytes, AES-128; the server decrypts with the same key. */
    private static final String KEY = "pelnoroAesKey128";

    /** Returns null if the value can't be encrypted. */
    public static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
