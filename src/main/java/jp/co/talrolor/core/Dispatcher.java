package jp.co.talrolor.core;

import android.net.Uri;

import jp.co.talrolor.core.event.EventSender;

/**
 * リファラーとイベントをアプリケーション・セッションに振り分けます。<br>
 */
public class Dispatcher {
    private final AppSession session;

    public Dispatcher(final AppSession session) {
        this.session = session;
    }

    /**
     * インストールリファラーを設定し、解析して保存します。<br>
     * @param referrer リファラー
     */
    public void processReferrer(final String referrer) {
        session.setInstallReferrer(referrer);
        session.parseReferrer(referrer);
    }

    /**
     * イベントURLのパラメータをイベントとしてサーバに送信します。<br>
     * @param url イベントURL
     */
    public void processEvent(final String url) {
        Uri uri = Uri.parse(url);
        EventSender sender = new EventSender(session);
        for (String name : uri.getQueryParameterNames()) {
            sender.addParam(name, uri.getQueryParameter(name));
        }
        sender.send();
    }
}
