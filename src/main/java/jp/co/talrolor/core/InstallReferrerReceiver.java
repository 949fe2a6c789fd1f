package jp.co.talrolor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * インストールリファラーのブロードキャストを処理します。<br>
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * リファラーをアプリケーション・セッションに取り込み保存します。<br>
     * @param context コンテキスト
     * @param intent インテント (extra "referrer")
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Logger.logInfo("JALRIVIK", "install referrer: " + referrer);
        new Dispatcher(new AppSession(context.getApplicationContext())).processReferrer(referrer);
    }
}
