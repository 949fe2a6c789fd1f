package com.dorlabex.psychixx.droid.gcm;

import android.content.Context;

import com.dorlabex.psychixx.droid.MainActivity;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;
import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * プッシュ通知の登録 ID をゲームのサーバーに送る.
 */
public final class ServerUtilities {

	private static final String TAG = ServerUtilities.class.getSimpleName();

	private static final String URL = "https://app.example/r?_r=";

	private ServerUtilities() {
	}

	/**
	 * 登録 ID を端末の uuid とともに送る.
	 * 
	 * @return サーバーが受け付けた場合 true
	 */
	public static boolean register(final Context context, final String regId) {
		final boolean registered = send("gcm_register&uuid=" + MiscUtil.urlEncode(MainActivity.id())
				+ "&regId=" + MiscUtil.urlEncode(regId));
		GCMRegistrar.setRegisteredOnServer(context, registered);
		return registered;
	}

	/** 登録 ID の削除を送る. */
	public static void unregister(final Context context, final String regId) {
		send("gcm_unregister&regId=" + MiscUtil.urlEncode(regId));
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean send(final String route) {
		final DefaultHttpClient client = new DefaultHttpClient();
		try {
			return client.execute(new HttpGet(URL + route)).getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (IOException e) {
			Log.v(TAG, "", e);
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
