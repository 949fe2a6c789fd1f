/*
 * Thread that looks up the advertising ID once, off the calling thread because the Play services
 * lookup blocks. It stores the ID as the session's device ID and sets the session flag.
 */
package jp.co.talrolor.core;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.MessageFormat;

public class BackgroundLoader extends Thread {
	private AppSession session = null;
	public BackgroundLoader(AppSession session) {
		super();
		this.session = session;
	}

	@Override
	public void run() {
		MessageFormat msg = new MessageFormat("xuniq={0}");
		String advertisingId = "";
		try {
		    AdvertisingIdClient.Info adInfo = AdvertisingIdClient
		              .getAdvertisingIdInfo(session.getContext());

			// Limited ad tracking leaves the ID empty.
			if (!adInfo.isLimitAdTrackingEnabled()) {
				advertisingId = adInfo.getId();
			}
		} catch (IOException e) {
			Logger.logError("ADTRACK", "getAdvertisingIdInfo failed. " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			Logger.logError("ADTRACK", "GooglePlayServicesRepairable failed. " + e.getMessage());
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.logError("ADTRACK", "GooglePlayServicesNotAvailable. " + e.getMessage());
		} finally {
	        // These run in finally, so the device ID is initialised and the flag set even when the
	        // lookup throws. The log then shows the device ID the session holds after
	        // initDeviceId.
	        session.initDeviceId(advertisingId);
	        session.setFlag(true);
			Logger.logDebug("ADTRACK", msg.format(new String[]{session.getDeviceId()}));
		}
	}
}
