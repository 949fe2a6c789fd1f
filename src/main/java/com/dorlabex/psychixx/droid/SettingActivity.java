/*
 * Shows the notification preference screen defined in R.xml.pref and forwards lifecycle events to
 * the tracking hooks. Its static readers return the notification switch, ringtone and vibrate
 * values from the default shared preferences, falling back to defaults kept as string resources.
 */
package com.dorlabex.psychixx.droid;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorlabex.psychixx.droid.trackings.TrackingUtil;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);

		TrackingUtil.inst().onCreate(savedInstanceState, this);
    }

    @Override
	protected void onResume() {
		TrackingUtil.inst().onResume(this);
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
		TrackingUtil.inst().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingUtil.inst().onStop(this);
	}

	public static boolean isNotification(Context context) {
        // The default string is parsed with Boolean.valueOf, so any text except "true" (in any
        // case) reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.pref_notification_key),
                Boolean.valueOf(context.getString(R.string.pref_notification_default)));
    }

    public static Uri getRingTone(Context context) {
		String str = PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.pref_notification_ringtone_key), null);
    	// A missing or empty stored value gives null rather than a Uri.
    	if(!TextUtils.isEmpty(str)) {
    		return Uri.parse(str);
    	} else {
    		return null;
    	}
	}

    public static boolean isVibrate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getString(R.string.pref_notification_vibrate_key),
				Boolean.valueOf(context.getString(R.string.pref_notification_vibrate_default)));
	}
}
