/*
 * A broadcast receiver that passes each received context and intent unchanged to the one
 * InstallReferrerReceiver made in its constructor. All referrer handling happens in that receiver.
 */
package jp.talrolor.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.talrolor.core.InstallReferrerReceiver;
import jp.co.talrolor.core.Logger;

/**
 * インストールのリファラーをSDK内に取り込むレシーバーです。<br>
 */
public class InstallReceiver extends BroadcastReceiver {
    private InstallReferrerReceiver handler = null;

    /**
     * コンストラクタ<br>
     */
    public InstallReceiver() {
        // Goes through logInfo, so it appears only when Logger's logging flag is on.
        Logger.logInfo("ADMAGE_DEBUG", "constructor InstallReceiver");
        handler = new InstallReferrerReceiver();
    }

    /**
     * 受信したインテントを処理するハンドラー
     * @param context コンテキスト
     * @param intent インテント
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        handler.onReceive(context, intent);
    }
}
