/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry here
 * serves; push itself is Google's service. It keeps the registration on the device and delivers
 * the push service's answers to the app's GCMIntentService, under the names the app calls.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	/** The push service's answer to a registration or an unregistration. */
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** A message pushed to the device. */
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	/** Device check: the stand-in serves every device. */
	public static void checkDevice(Context context) {
	}

	/** Manifest check: the app must declare its GCMIntentService. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(service(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not declare " + service(context).getClassName());
		}
	}

	/** The registration id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	/** Registers the device: a new registration id reaches the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		// The id is made on the device and delivered at once. The GCM library asks the push
		// service for it, and the answer comes later.
		String regId = "gcm-" + UUID.randomUUID();
		prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).commit();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	/** Unregisters the device: the old registration id reaches the app's GCMIntentService. */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove("regId").commit();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", regId));
	}

	/** Releases what the library holds for an activity: the stand-in holds nothing. */
	public static void onDestroy(Context context) {
	}

	/** Whether the app's server has the registration id. */
	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	/** Keeps the app's server's answer to the registration. */
	public static void setRegisteredOnServer(Context context, boolean onServer) {
		prefs(context).edit().putBoolean("onServer", onServer).commit();
	}

	private static ComponentName service(Context context) {
		return new ComponentName(context, context.getPackageName() + ".GCMIntentService");
	}

	private static void deliver(Context context, Intent intent) {
		context.startService(intent.setComponent(service(context)));
	}
}
