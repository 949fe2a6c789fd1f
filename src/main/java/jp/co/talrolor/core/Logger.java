package jp.co.talrolor.core;

import android.util.Log;

/**
 * ロガー<br>
 */
public class Logger {
    /**
     * Both flags start off and are process-wide. Debug output depends only on debugEnabled; info
     * and error output depend only on loggingEnabled.
     */
    private static boolean debugEnabled = false;
    private static boolean loggingEnabled = false;

    /**
     * デバッグ・ロギングの有効設定
     * @param flag true:有効 false:無効
     */
    public static void setDebugEnabled(final boolean flag) {
        debugEnabled = flag;
    }

    /**
     * ロギングの有効化を設定
     * @param flag true:有効 false:無効
     */
    public static void setLoggingEnabled(final boolean flag) {
        loggingEnabled = flag;
    }

    /**
     * Infoログを出力
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void logInfo(final String tag, final String msg) {

        if (loggingEnabled == false) {
            return;
        }

        Log.i(tag, msg);
    }

    /**
     * Errorログを出力
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void logError(final String tag, final String msg) {

        if (loggingEnabled == false) {
            return;
        }

        Log.e(tag, msg);
    }

    /**
     * Debugログを出力
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void logDebug(final String tag, final String msg) {

        if (debugEnabled == false) {
            return;
        }

        Log.d(tag, msg);
    }
}
