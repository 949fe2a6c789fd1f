package com.dorlabex.psychixx.droid.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * プッシュ通知まわりの共通処理.
 */
public final class CommonUtilities {

	private CommonUtilities() {
	}

	/**
	 * メッセージをユーザーに表示する. どのスレッドからでもよい.
	 */
	public static void displayMessage(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
