/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of a 16, 24 or
 * 32 character key, and returns the result as Base64 text. The IV is written in front of the
 * ciphertext inside that Base64 payload. Any failure yields a result whose payload, and so whose
 * toString, is null.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptResult {

    protected String payload;

    private EncryptResult(String IV, String payload, String error) {
        this.payload = payload;
    }

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {

        // Each byte becomes two uppercase hex digits. Masking with 0xFF keeps negative bytes
        // unsigned, so -1 gives 255 and "FF".
        char[] buffer = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            buffer[i * 2] = HEX_DIGITS[v >>> 4];
            buffer[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(buffer);
    }

    public static com.ralnedor.gpsmessenger.helpers.EncryptResult encrypt(
            String secretKey,
            String data
    ) {
        String IV = null;

        try {
            if (!isValidKeyLength(secretKey)) {
                throw new Exception(("Secret key's length must be 128, " +
                        "192 or 256 bits"));
            }
            final SecureRandom r = new SecureRandom();
            // Eight random bytes become 16 hex characters, whose 16 ASCII bytes match the 16-byte
            // AES block size that CBC requires of an IV.
            byte[] bIV = new byte[8];
            r.nextBytes(bIV);
            IV = toHex(bIV);
            byte[] ivBytes = IV.getBytes("UTF-8");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(
                    secretKey.getBytes("UTF-8"),
                    "AES"
            );


            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
            ByteBuffer byteBuffer = ByteBuffer.allocate(
                    ivBytes.length + encryptedData.length
            );
            byteBuffer.put(ivBytes);
            byteBuffer.put(encryptedData);

            // Base64.DEFAULT wraps long output, so the payload can contain line breaks. Decoding
            // it gives the 16 IV bytes followed by the ciphertext.
            String payload = Base64.encodeToString(
                    byteBuffer.array(),
                    Base64.DEFAULT
            );
            return new com.ralnedor.gpsmessenger.helpers.EncryptResult(IV, payload, null);

        } catch (Throwable e) {
            e.printStackTrace();
            return new com.ralnedor.gpsmessenger.helpers.EncryptResult(IV, null, e.getMessage());
        }
    }

    public static boolean isValidKeyLength(String secretKey)
    {
        // Counts characters, while the key is encoded as UTF-8, so these lengths equal 128, 192 or
        // 256 bits only when every character is a single byte.
        return (secretKey.length() == 16
                || secretKey.length() == 24
                || secretKey.length() == 32
        );
    }


    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return getPayload();
    }

}
