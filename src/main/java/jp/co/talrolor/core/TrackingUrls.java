package jp.co.talrolor.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * トラッキングURLの組み立て<br>
 */
public class TrackingUrls {

    /**
     * パターンの {0}, {1}... をURLエンコードした引数で置き換えます。<br>
     * @param pattern パターン
     * @param args 引数 (null は空文字)
     * @return URL
     */
    public static String format(final String pattern, final String[] args) {
        Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            encoded[i] = encode(args[i]);
        }
        return MessageFormat.format(pattern, encoded);
    }

    /**
     * 値をURLエンコードします。<br>
     * @param value 値 (null は空文字)
     * @return エンコードした値
     */
    public static String encode(final String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
