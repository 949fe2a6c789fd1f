package com.dorlabex.psychixx.droid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlabex.psychixx.droid.gcm.CommonUtilities;
import com.dorlabex.psychixx.droid.gcm.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Handles GCM callbacks: registration results are reported to the app's server, and incoming
 * messages become a status-bar notification.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.v(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// The server is only told about unregistration if it knew of this device; otherwise the
		// callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.v(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A null intent is ignored; missing extras stay null and are passed on as null.
		if (intent != null) {
			String text = intent.getStringExtra("text");
			String badge = intent.getStringExtra("badge");
			String url = intent.getStringExtra("url");
			Log.v(TAG, "Received message " + text + ", " + badge + ", " + url);
			CommonUtilities.displayMessage(context, getString(R.string.gcm_message));
			generateNotification(context, text, url);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.v(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.v(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.v(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Returns the base class's answer, so its retry decision is unchanged.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Does nothing when notifications are switched off in SettingActivity.
	 */
	private static void generateNotification(Context context, String text, String url) {
		if (SettingActivity.isNotification(context)) {
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, text, when);
			String title = context.getString(R.string.app_name);

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("url", url);
			// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity on top, which then receives
			// the url through onNewIntent.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT overwrites the extras of the previous
			// pending intent, so only the latest url opens.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, text, intent);
			notification.sound = SettingActivity.getRingTone(context);
			if (SettingActivity.isVibrate(context)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Fixed id 0: each message replaces the notification shown before instead of adding
			// another.
			notificationManager.notify(0, notification);
		}
	}
}
