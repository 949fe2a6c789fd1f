package jp.co.dorlero.android.fluct.jar.tracking;

import java.util.ArrayList;
import java.util.List;

import jp.co.dorlero.android.fluct.jar.util.DebugLog;

/**
 * 広告に対するユーザーの操作を記録する。
 */
public class ActionTracker {
    /** 記録した操作 */
    static final List<Integer> actions = new ArrayList<Integer>();

    public static synchronized void record(int action) {
        DebugLog.debug("FluctAction", "record : " + action);
        actions.add(action);
    }
}
