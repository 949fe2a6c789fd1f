/*
 * Registers the device for GCM push messages. When the device already holds a registration ID that
 * the app server has not recorded yet, it sends that ID to the server on a background task.
 * unregistGCM cancels that task and releases the registrar's resources, so it belongs in the
 * activity's teardown.
 */
package com.dorlabex.psychixx.droid;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorlabex.psychixx.droid.gcm.ServerUtilities;
import com.dorlabex.psychixx.droid.misc.Log;
import com.google.android.gcm.GCMRegistrar;

public class GCMManager {

	private final String tag = toString();
	AsyncTask mRegisterTask;

	public void registGCM(final Activity activity) {
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		final String regId = GCMRegistrar.getRegistrationId(activity);
		// An empty ID means the device has no registration yet, so registration is requested
		// instead of reporting an ID to the server.
		if (regId.equals("")) {
			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
		} else if (!GCMRegistrar.isRegisteredOnServer(activity)) {
			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					boolean registered = ServerUtilities.register(activity, regId);
					if (!registered) {
						GCMRegistrar.unregister(activity);
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					mRegisterTask = null;
				}
			};
			mRegisterTask.execute(new Void[] { null, null, null });
		}
	}

	public void unregistGCM(final Activity activity) {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			GCMRegistrar.onDestroy(activity);
		} catch (IllegalArgumentException e) {
			Log.v(tag, "GCMRegistrar.onDestroy(this) failed.", e);
		}
	}
}
