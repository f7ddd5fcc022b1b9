package com.draronex.app.antiloster.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) in blocks: a 1024-bit key takes 117 bytes in and gives 128 out per block.
 * Keys travel as Base64 of their X.509 (public) or PKCS#8 (private) encoding.
 */
public class RSAUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static KeyPair genKeyPair(int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // keySize is in bits, e.g. 1024; the block sizes in doFinal follow from it.
            generator.initialize(keySize);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getPublicKey(KeyPair keyPair) {
        // Base64.DEFAULT breaks lines every 76 characters; the decoding here accepts them.
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
    }

    public static String getPrivateKey(KeyPair keyPair) {
        return Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT);
    }

    /**
     * @return the encrypted blocks one after another
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            return doFinal(Cipher.ENCRYPT_MODE, key, data);
        } catch (Exception e) {
            // Key and cipher errors surface unchecked here, while decryption declares Exception.
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Decrypts a Base64 reply with the private key and reads it as UTF-8 text.
     */
    public static String getRsaJson(String encrypted, String privateKey) throws Exception {
        return new String(decryptByPrivateKey(Base64.decode(encrypted, Base64.DEFAULT), privateKey), StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        // Block size: the key length in bytes, less the 11 bytes of padding when encrypting.
        int keyBytes = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
        // E.g. a 1024-bit key is 128 bytes: 117-byte blocks in, 128 out; 300 bytes make 3 blocks,
        // 384 bytes.
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data gives an empty array; cipher text not a multiple of the key length fails on
        // its last block.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
