package com.telraren.eitvplay.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values the server sends encrypted (soldatec data, video API keys): Base64 of a
 * 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext, under the key shared with the server.
 */
public class EiTVEncryptionHelper {

    private static final byte[] KEY = "EiTVStubShareKey".getBytes(StandardCharsets.US_ASCII);

    /**
     * Throws on bad Base64, on input shorter than 16 bytes, and on a wrong key or bad padding.
     */
    public static String decrypt(String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
        // The first 16 bytes are the IV and are not decrypted. A 48-byte input gives a 32-byte
        // ciphertext, and padding is stripped from the plaintext.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
