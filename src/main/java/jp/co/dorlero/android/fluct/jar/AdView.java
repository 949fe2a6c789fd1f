package jp.co.dorlero.android.fluct.jar;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Timer;

/**
 * 広告を表示するビュー。
 */
public class AdView extends FrameLayout {
    /** 広告の読み込み状態 */
    final State state = new State();

    public AdView(Context context) {
        super(context);
    }

    /** 広告の更新タイマーとローダー */
    static class State {
        Timer timer;
        Loader loader;
    }

    /** 広告の読み込み。stop 後は読み込んだ広告を表示しない */
    static class Loader {
        volatile boolean stopped;

        void stop() {
            stopped = true;
        }
    }
}
