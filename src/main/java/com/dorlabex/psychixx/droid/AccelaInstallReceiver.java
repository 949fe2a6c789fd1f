/*
 * Fans each incoming broadcast out to every receiver that TrackingUtil supplies when this receiver
 * is constructed, so one manifest entry can serve several install trackers.
 */
package com.dorlabex.psychixx.droid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlabex.psychixx.droid.trackings.TrackingUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.talrolor.tracking.InstallReceiver;

public class AccelaInstallReceiver extends BroadcastReceiver {
	private Set receivers = new HashSet();

	public AccelaInstallReceiver() {
		receivers.addAll(TrackingUtil.inst().createInstallReceivers());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (Iterator iterator = receivers.iterator(); iterator.hasNext();) {
			BroadcastReceiver receiver = (BroadcastReceiver) iterator.next();
			if (receiver instanceof InstallReceiver) {
				Log.v(receiver.getClass().getName(), "JalriVik receive");
				// InstallReceiver instances get the application context instead of the short-lived
				// receiver context, while all other receivers get the context as passed.
				receiver.onReceive(context.getApplicationContext(), intent);
			} else {
				receiver.onReceive(context, intent);
			}

		}

	}
}
