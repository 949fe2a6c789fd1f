package jp.co.talrolor.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * マニフェストのサーバURLの復号<br>
 * JALRIVIK_SERVER_URL は AES で暗号化し Base64 で表したURLです。<br>
 */
public class UrlHelper {
    private static final byte[] KEY = {
        't', 'a', 'l', 'r', 'o', 'l', 'o', 'r', '-', 'u', 'r', 'l', '-', 'k', 'e', 'y' };

    /**
     * 暗号化されたURLを復号します。<br>
     * @param value 暗号化されたURL
     * @return URL
     * @throws GeneralSecurityException 復号できない場合
     */
    public static String decode(final String value) throws GeneralSecurityException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
