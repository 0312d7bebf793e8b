/*
 * Stand-in, part of the cloud stand-in server (stubs/cloud): the server side of the protocol
 * encoding that the app's CloudUtil applies (Encrypt with the protocol key of PKV "1", UsrEncrypt
 * with the user key handed out at login). AES-128/CBC/PKCS5, key and IV the two halves of a
 * SHA-256 digest of the secret, URL-safe Base64 without padding.
 */
package cloud.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Codec {

    static final String PKV = "1";
    private static final String PROTOCOL_SECRET = "cloud.pos.cy.Android/PKV1";

    private Codec() {
    }

    static String encrypt(String text) {
        return encode(PROTOCOL_SECRET, text);
    }

    /** The decoded text, or null when it is not a valid encoding. */
    static String decrypt(String text) {
        return decode(PROTOCOL_SECRET, text);
    }

    static String usrDecrypt(String userKey, String text) {
        return decode(userKey, text);
    }

    private static Cipher cipher(int mode, String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        System.arraycopy(digest, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    static String encode(String secret, String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, secret).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String secret, String text) {
        if (text == null || text.isEmpty())
            return null;
        try {
            byte[] data = Base64.getUrlDecoder().decode(text.trim());
            return new String(cipher(Cipher.DECRYPT_MODE, secret).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
