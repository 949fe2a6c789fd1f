/*
 * Builds tracking URLs for one session and hands them to a TrackTask. start must run before track,
 * which throws otherwise. Each URL carries the previous track name, so calls form a chain of
 * screens or events.
 */
package jp.co.jalrivik.tracking;

import android.os.AsyncTask;

import jp.co.talrolor.core.AppSession;
import jp.co.talrolor.core.SdkConstants;
import jp.co.talrolor.core.TrackingUrls;

public class Tracker implements SdkConstants {
	private String trackingId = null;
	private String appId = null;
	private String uniqId = null;
	private String lastTrack;

	private TrackTask task;
	private AppSession host;

	public Tracker(AppSession host) {
		this.host = host;
		this.lastTrack = "";
		this.appId = host.getAppId();
		this.uniqId = host.getDeviceId();
	}

	public void start() {
		this.trackingId = this.host.getSessionId();

		// Any earlier task is told to stop before it is replaced.
		stop();
		this.task = new TrackTask(this.host.getUserAgent(), this.host);
		// the task waits for URLs until stopped: keep it off the serial executor other AsyncTasks share
		this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void stop() {
		if (this.task != null) {
			this.task.stop();
		}
	}

	public void track(String xtrack, String xtevent) {
		if (this.trackingId == null) {
			throw new IllegalStateException("tracking task is not started.");
		}
		String url = this.host.getServerUrl()
				+ buildUrl(this.trackingId, xtrack, this.lastTrack, xtevent);
		// For example, track("b") after track("a") sends _xtrack=b with _pre_xtrack=a; the first
		// call sends an empty previous value.
		this.lastTrack = xtrack;

		// When offline the URL is dropped, but lastTrack above has already moved on.
		if (this.host.isNetworkConnected()) {
			this.task.enqueue(url);
		}
	}

	public String buildUrl(String sessionId, String xtrack, String xpreTrack, String xtevent) {
		// Re-read on every call so a device ID set later by initDeviceId is picked up.
		this.uniqId = this.host.getDeviceId();
		return TrackingUrls.format("/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}&_tevent={5}", new String[]{appId, sessionId, uniqId, xtrack, xpreTrack, xtevent});
	}
}
