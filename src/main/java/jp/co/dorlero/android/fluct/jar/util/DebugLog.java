package jp.co.dorlero.android.fluct.jar.util;

import android.util.Log;

/**
 * SDKのログ出力。
 */
public class DebugLog {
    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
