package jp.co.talrolor.core.event;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

import jp.co.talrolor.core.AppSession;
import jp.co.talrolor.core.Logger;
import jp.co.talrolor.core.SdkConstants;
import jp.co.talrolor.core.TrackingUrls;

/**
 * イベントをサーバに送信します。<br>
 * 送信するURLはセッションのパラメータ (trackingKeys) と追加されたパラメータです。<br>
 */
public class EventSender implements SdkConstants {
    private final AppSession session;
    private final StringBuilder params = new StringBuilder();

    public EventSender(final AppSession session) {
        this.session = session;
    }

    public void addParam(final String name, final String value) {
        params.append('&').append(TrackingUrls.encode(name)).append('=').append(TrackingUrls.encode(value));
    }

    public void addParam(final String name, final int value) {
        addParam(name, String.valueOf(value));
    }

    /**
     * 追加されたパラメータを送信し、空にします。送信はバックグラウンドで行います。<br>
     */
    public void send() {
        final String added = params.toString();
        params.setLength(0);
        new Thread() {
            @Override
            public void run() {
                String[] values = { session.getAppId(), session.getXuid(), session.getSessionId(), session.getDeviceId() };
                StringBuilder url = new StringBuilder(session.getServerUrl()).append("/p/event?");
                for (int i = 0; i < trackingKeys.length; i++) {
                    url.append(i == 0 ? "" : "&").append(trackingKeys[i]).append('=').append(TrackingUrls.encode(values[i]));
                }
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", session.getUserAgent());
                try {
                    client.execute(new HttpGet(url.append(added).toString()));
                } catch (IOException e) {
                    Logger.logError("JALRIVIK", "send event failed. " + e.getMessage());
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }
}
