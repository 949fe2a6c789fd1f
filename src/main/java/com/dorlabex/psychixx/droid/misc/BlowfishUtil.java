/*
 * Encrypts and decrypts UTF-8 text with Blowfish in ECB mode with PKCS5 padding, keyed by the
 * UTF-8 bytes of a string. Ciphertext travels as lowercase hex, built by MiscUtil.toHexString and
 * read back by MiscUtil.toBytes. For the same key, encrypt and decrypt are inverses. test runs a
 * fixed key, plaintext and expected hex through subTest, which checks both directions with
 * MiscUtil.asserts.
 */
package com.dorlabex.psychixx.droid.misc;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishUtil {
    /**
     * 共通鍵暗号 Blowfish で暗号化を行う。
     * @param key get key
     * @param text plain text
     * @return 16進数表記の暗号化された文字列
     * @throws UnsupportedEncodingException 
     * @throws NoSuchPaddingException 
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     */
    public static String encrypt(String key, String text)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is the UTF-8 encoding of the string, so a 32-character ASCII key gives 32 bytes
        // (256 bits). A length Blowfish does not accept makes init throw InvalidKeyException.
        SecretKeySpec sk = new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sk);
        // PKCS5 padding always adds 1 to 8 bytes up to a multiple of 8. The 10-byte "hello01234"
        // becomes 16 bytes, which is 32 hex characters.
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        // toHexString emits uppercase; lowering it lets the result equal the lowercase expected
        // string in test, because asserts compares case-sensitively.
        String encryptedHex = MiscUtil.toHexString(encrypted).toLowerCase(Locale.US);
        return encryptedHex;
    }

    /**
     * 共通鍵暗号 Blowfish で復号化を行う。
     * @param key get key
     * @param hexText cryped text as hexadecimal string format
     * @return 復号された文字列
     * @throws UnsupportedEncodingException 
     * @throws NoSuchPaddingException 
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     */
    public static String decrypt(String key, String hexText)
        throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec sk = new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sk);
        // Integer.valueOf with radix 16 reads either case. A byte count that is not a multiple of
        // 8 makes doFinal throw IllegalBlockSizeException.
        byte[] encrypted = MiscUtil.toBytes(hexText);
        // doFinal strips the padding. A wrong key or altered bytes can fail the padding check with
        // BadPaddingException.
        byte[] plain = cipher.doFinal(encrypted);
        String plainText = new String(plain, "UTF-8");
        return plainText;
    }

    /**
     * Failure is logged and rethrown unchecked, so a caller running this self-check stops on a
     * mismatch.
     */
    public static void test() {
        try {
            String key = "0123456789ABCDEF0123456789ABCDEF";
            String plainText = "hello01234";
            String hexText = "082bf5edf60d95d053f254c1291b8824";
            subTest(key, plainText, hexText);
            Log.v("BlowfishUtil", "TEST OK!!!!");
        } catch (Exception e) {
            Log.v("BlowfishUtil", "error", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * ECB uses no IV, so a given key and text always give the same hex; that is what lets a fixed
     * expected string be compared.
     */
    public static void subTest(String key, String plainText, String hexText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MiscUtil.asserts(hexText, encrypt(key, plainText), "enc failed: " + plainText);
        MiscUtil.asserts(plainText, decrypt(key, hexText), "dec failed: " + plainText);
    }
}
