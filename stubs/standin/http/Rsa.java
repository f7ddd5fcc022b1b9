package standin.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in server (not the vendor's): the RSA scheme of the app's bodies. RSA/ECB/PKCS1Padding in
 * blocks (117 bytes in, 128 out for 1024-bit keys), ciphertext blocks concatenated, then Base64.
 * Keys travel as Base64 of their X.509 DER.
 */
final class Rsa {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    private Rsa() {
    }

    static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    /** The public key from its Base64 X.509 text (quotes and line breaks tolerated), or null. */
    static PublicKey publicKey(String text) {
        if (text == null || text.replace("\"", "").trim().isEmpty()) {
            return null;
        }
        try {
            byte[] der = Base64.getMimeDecoder().decode(text.replace("\"", ""));
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 (line breaks allowed) of RSA blocks -> the UTF-8 text they hold. */
    static String decrypt(String base64, PrivateKey key) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(base64.trim());
        return new String(blocks(Cipher.DECRYPT_MODE, key, data, size(key)), StandardCharsets.UTF_8);
    }

    /** UTF-8 text -> Base64 (one line) of RSA blocks made with the given public key. */
    static String encrypt(String text, PublicKey key) throws GeneralSecurityException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(blocks(Cipher.ENCRYPT_MODE, key, data, size(key) - 11));
    }

    private static int size(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] blocks(int mode, Key key, byte[] data, int block) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            byte[] part = cipher.doFinal(data, offset, Math.min(block, data.length - offset));
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
