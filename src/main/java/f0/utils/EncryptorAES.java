/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS#5 padding, and carries the
 * ciphertext as Base64 text. The constructor fixes one key and one IV for the instance; each call
 * builds a fresh Cipher from them, so calls share no cipher state.
 */
package f0.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of stored texts, as Base64. A key of 16, 24 or 32 bytes is used as it is, any other
 * key through its SHA-256; an IV shorter than 16 bytes is padded with zeros. Null, empty or
 * undecryptable input gives "".
 */
public final class EncryptorAES {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public EncryptorAES(String key, byte[] iv) {
        byte[] keyBytes = Strings.nullToEmpty(key).getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            try {
                // A key of any other byte length, such as 10 UTF-8 bytes, is hashed to 32 bytes,
                // which gives AES-256.
                keyBytes = MessageDigest.getInstance("SHA-256").digest(keyBytes);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        this.key = new SecretKeySpec(keyBytes, "AES");
        // Arrays.copyOf cuts a longer IV to 16 bytes and pads a shorter one with zeros, matching
        // the AES block size that CBC needs.
        this.iv = new IvParameterSpec(Arrays.copyOf(iv, 16));
    }

    private byte[] run(int mode, byte[] input) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(input);
    }

    public String encrypt(String text) {
        try {
            return Strings.nullToEmpty(text).isEmpty() ? ""
                    : Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            return Strings.nullToEmpty(text).isEmpty() ? ""
                    : new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
