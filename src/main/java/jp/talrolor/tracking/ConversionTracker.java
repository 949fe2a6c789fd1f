/*
 * Collects event parameters and sends them through an EventSender built on the tracker's
 * AppSession. The constructor copies the session's app ID, device ID, xuid, server URL, context,
 * user agent and session ID into its fields once, so later session changes such as initDeviceId or
 * generateSessionId do not reach them. trackEvent and trackIntEvent only add parameters; the only
 * send call here is in trackConversionPoint.
 */
package jp.talrolor.tracking;

import android.content.Context;

import jp.co.talrolor.core.event.EventSender;
import jp.co.talrolor.core.AppSession;
import jp.co.talrolor.core.SdkConstants;

public class ConversionTracker implements SdkConstants {
    private AppSession appSession = null;
    private EventSender eventSender = null;
    private SdkTracker tracker = null;

    private String uniqueId = "";
    private String appId = "";
    private String serverUrl = "";
    private String conversionId = "";
    private String userAgent;
    private String apiVersion = "1";
    private String sessionId = "";

    private Context context = null;

    /**
     * コンストラクタ
     */
    public ConversionTracker(final SdkTracker theTracker) {
        tracker = theTracker;
        appSession = tracker.getAppSession();
        eventSender = new EventSender(appSession);
        loadFromSession();
    }

    /**
     * Adds _cvpoint and _buid after any parameters the trackEvent methods added, then calls send.
     */
    public void trackConversionPoint(final int cvPointId, final String buid) {
        // _cvポイント
        eventSender.addParam("_cvpoint", String.valueOf(cvPointId));
        //  _buid
        eventSender.addParam("_buid", buid);
        //  送信
        eventSender.send();
    }

    public void trackEvent(final String name, final String value) {
        eventSender.addParam(name, value);
    }

    public void trackIntEvent(final String name, final int value) {
        eventSender.addParam(name, value);
    }

    private void loadFromSession() {
        appId = appSession.getAppId();
        uniqueId = appSession.getDeviceId();
        conversionId = appSession.getXuid();
        serverUrl = appSession.getServerUrl();
        context = appSession.getContext();
        userAgent = appSession.getUserAgent();
        sessionId = appSession.getSessionId();
    }
}
