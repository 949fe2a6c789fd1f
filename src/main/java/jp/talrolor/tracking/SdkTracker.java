/*
 * Entry point that builds one AppSession from the application context and a Dispatcher bound to
 * it, then forwards referrers and event URLs to that Dispatcher. Construction throws
 * IllegalStateException when the session's manifest checks fail.
 */
package jp.talrolor.tracking;

import android.content.Context;

import jp.co.talrolor.core.AppSession;
import jp.co.talrolor.core.Dispatcher;
import jp.co.talrolor.core.SdkConstants;

public class SdkTracker implements SdkConstants{
    private AppSession appSession = null;
    private Dispatcher dispatcher = null;

    public SdkTracker(final Context applicationContext) {
        appSession = new AppSession(applicationContext);
        dispatcher = new Dispatcher(appSession);
    }

    public void trackReferrer(final String inputRef) {
        dispatcher.processReferrer(inputRef);
    }

    public void trackEvent(final String url) {
        dispatcher.processEvent(url);
    }

    public AppSession getAppSession() { return appSession; }
}
