package jp.co.dorlero.android.fluct.jar.tracking;

import jp.co.dorlero.android.fluct.jar.util.DebugLog;

/**
 * 広告に対するユーザーの操作を記録する。
 */
public class ActionTracker {
    public static void record(int action) {
        DebugLog.info("FluctAction", "record : " + action);
    }
}
