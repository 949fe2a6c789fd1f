/*
 * Background worker that sends queued tracking URLs as HTTP GET requests. enqueue and stop change
 * shared state under the task's monitor and call notify to wake processQueue. processQueue loops,
 * waiting for work after its first pass and sending everything queued, until stop sets finished.
 * Before each batch it looks up the advertising ID and stores it as the session's device ID, which
 * is then written into empty _xuniq parameters.
 */
package jp.co.jalrivik.tracking;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.talrolor.core.AppSession;
import jp.co.talrolor.core.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class TrackTask extends AsyncTask<Void, Void, Void> {
	private AppSession	session		= null;
	private String		userAgent	= null;
	/**
	 * Volatile because the loop condition reads it outside the monitor.
	 */
	private volatile boolean	finished	= false;
	private List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * Stays 0 until the first pass completes, so the first pass sends immediately without waiting.
	 */
	private int flushed= 0;

	@Override
	protected Void doInBackground(Void... params) {
		return processQueue(params);
	}

	TrackTask(String userAgent, AppSession session) {
		this.userAgent = userAgent;
		this.session = session;
	}

	synchronized void enqueue(String url) {
		this.pendingUrls.add(url);
		notify();
	}

	synchronized void stop() {
		finished = true;
		notify();
	}

	protected Void processQueue(Void... params) {
		do {
			synchronized (this) {
				// after the first pass, wait for a queued URL or a stop request
				if(flushed != 0 && pendingUrls.isEmpty() && !finished) {
					try {
						// An interrupt is only logged; the loop carries on and ends only when
						// finished is set.
						wait();
					} catch (InterruptedException e) {
						Log.e("ADTRACK", "TrackTask faild. " + e.getMessage());
					}
				}
			}
			// sent without the lock: enqueue and stop don't wait for the network
			sendPending();
			flushed = 1;
		} while (!this.finished);
		return null;
	}

	private void sendPending() {
		// An empty queue skips the advertising-ID lookup entirely.
		if (pendingUrls.size() == 0) { return; }

		MessageFormat msg = new MessageFormat("xuniq={0}");
		String advertisingId = "";
		try {
		    AdvertisingIdClient.Info adInfo = AdvertisingIdClient
		              .getAdvertisingIdInfo(this.session.getContext());


			// When the user has limited ad tracking, the ID stays an empty string.
			if (!adInfo.isLimitAdTrackingEnabled()) {
				advertisingId = adInfo.getId();
			}
			Logger.logDebug("ADTRACK", msg.format(new String[]{advertisingId}));
			this.session.setFlag(true);
		} catch (IOException e) {
			Logger.logError("ADTRACK", "getAdvertisingIdInfo failed. " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			Logger.logError("ADTRACK", "GooglePlayServicesRepairable failed. " + e.getMessage());
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.logError("ADTRACK", "GooglePlayServicesNotAvailable. " + e.getMessage());
		} finally {
	        // In finally, so the session's device ID is initialised even when the Play services
	        // lookup throws.
	        this.session.initDeviceId(advertisingId);
		}

		while (pendingUrls.size() > 0) {
			// Fills an empty placeholder, for example "_xuniq=&_xtrack=a" becomes
			// "_xuniq=ID&_xtrack=a"; a URL with a non-empty value is left unchanged.
			String url = pendingUrls.get(0).replaceAll("_xuniq=&", "_xuniq=" + this.session.getDeviceId() + "&");
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.useragent", this.userAgent);
			try {
				client.execute(new HttpGet(url));
			} catch (IOException e) {
				Log.e("ADTRACK", "TrackTask faild. " + e.getMessage());
			} finally {
				client.getConnectionManager().shutdown();
			}
			// The URL is removed after one attempt whether or not the request succeeded, so failed
			// requests are not retried.
			this.pendingUrls.remove(0);
		}
	}
}
