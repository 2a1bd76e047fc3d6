/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text without line breaks. Both public methods turn the key and IV strings
 * into bytes and force each one to exactly 16 bytes through resizeArray, so a string of any length
 * yields a 128-bit key and a full-block IV. decrypt reverses encrypt only when it is given the
 * same key and IV strings. Either method returns null when its text is null or when it catches a
 * checked cipher exception.
 */
package net.seltara.smartsuite.crypto;

import android.util.Base64;

import java.lang.reflect.Array;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Returns null for null text before key and iv are read; otherwise key and iv must be
     * non-null.
     */
    public static String encrypt(String text, String key, String iv) {
        String base64 = null;
        if (text != null) {
            try {
                byte[] keyBytes = key.getBytes();
                byte[] ivBytes = iv.getBytes();
                // Forcing 16 bytes matches AES-128 and the 16-byte CBC block: a 5-byte key gains
                // 11 zero bytes, and a 20-byte key loses its last 4.
                keyBytes = (byte[]) resizeArray(keyBytes, 16);
                ivBytes = (byte[]) resizeArray(ivBytes, 16);
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
                // The text is encoded with the platform default charset, and decrypt rebuilds the
                // string with the same default.
                byte[] encrypted = cipher.doFinal(text.getBytes());
                base64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | BadPaddingException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * Mirror of encrypt: it Base64-decodes the text, decrypts it with the same 16-byte key and IV
     * derivation, and returns null for null text or when a caught cipher exception such as a
     * padding failure occurs.
     */
    public static String decrypt(String text, String key, String iv) {
        String result = null;
        if (text != null) {
            try {
                byte[] keyBytes = key.getBytes();
                byte[] ivBytes = iv.getBytes();
                keyBytes = (byte[]) resizeArray(keyBytes, 16);
                ivBytes = (byte[]) resizeArray(ivBytes, 16);
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
                byte[] decrypted = cipher.doFinal(Base64.decode(text.getBytes(), Base64.NO_WRAP));
                result = new String(decrypted);
            } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies the leading elements of any array into a new array of newSize; slots past the old
     * length keep the element type's default, which is zero for bytes.
     */
    private static Object resizeArray(Object oldArray, int newSize) {
        int oldSize = Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = Array.newInstance(elementType, newSize);
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0)
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }
}
