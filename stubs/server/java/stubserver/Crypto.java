package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the cloud server replacement: stands for the server's field encryption and link signing.
 * Encrypted fields (instance video_api_keys, user soldatec, channel live_stream_soldatec) use what
 * the app's util.EiTVEncryptionHelper.decrypt expects: AES/CBC/PKCS5Padding, key the 16 ASCII bytes
 * "EiTVStubShareKey", a random 16-byte IV, Base64 (standard, no wrap) of IV followed by ciphertext.
 * Signed media links carry an expiry and an HMAC-SHA256 with a secret made at each start.
 */
final class Crypto {
    private static final byte[] KEY = "EiTVStubShareKey".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] LINK_SECRET = random(32);

    private Crypto() {}

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Random token of n bytes as lowercase hex (session tokens, device tokens). */
    static String token(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte x : random(n)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String encrypt(String plain) {
        try {
            byte[] iv = random(16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + ct.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signature of a media path valid until {@code expires} (epoch seconds). */
    static String sign(String path, long expires) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(LINK_SECRET, "HmacSHA256"));
            byte[] h = mac.doFinal((path + "|" + expires).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean verify(String path, String expires, String signature) {
        try {
            long exp = Long.parseLong(expires);
            return exp * 1000 >= System.currentTimeMillis()
                    && java.security.MessageDigest.isEqual(sign(path, exp).getBytes(), signature.getBytes());
        } catch (Exception e) {
            return false;
        }
    }
}
