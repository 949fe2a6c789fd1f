package com.dorlabex.psychixx.droid.trackings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorlabex.psychixx.droid.misc.MiscUtil;

import java.util.Collections;
import java.util.List;

import jp.co.jalrivik.tracking.Tracker;
import jp.talrolor.tracking.ConversionTracker;
import jp.talrolor.tracking.InstallReceiver;
import jp.talrolor.tracking.SdkTracker;

/**
 * トラッキングSDKをアプリにつなぐ.
 * <ul>
 * <li>画面の表示 (onResume) とページの表示 (onPageFinished): jalrivik の Tracker</li>
 * <li>ページの TRACK_EVENT?名前=値... : talrolor の SdkTracker のイベント</li>
 * <li>ページの CV_POINT?cv=成果地点&amp;buid=ユーザー&amp;名前=値... : talrolor の ConversionTracker</li>
 * </ul>
 */
public class TrackingUtil {

	private static final TrackingUtil instance = new TrackingUtil();

	private SdkTracker sdkTracker;

	private ConversionTracker conversionTracker;

	private Tracker tracker;

	public static TrackingUtil inst() {
		return instance;
	}

	/** @return SDK のインストールレシーバー */
	public List<BroadcastReceiver> createInstallReceivers() {
		return Collections.<BroadcastReceiver> singletonList(new InstallReceiver());
	}

	public void onCreate(Bundle savedInstanceState, Activity activity) {
		Context context = activity.getApplicationContext();
		if (sdkTracker == null || sdkTracker.getAppSession().getContext() != context) {
			if (tracker != null) {
				tracker.stop();
			}
			sdkTracker = new SdkTracker(context);
			conversionTracker = new ConversionTracker(sdkTracker);
			tracker = new Tracker(sdkTracker.getAppSession());
			tracker.start();
		}
	}

	public void onStart(Activity activity) {
		// 画面の移動は onResume で送る
	}

	public void onResume(Activity activity) {
		track(activity.getClass().getSimpleName(), "screen");
	}

	public void onStop(Activity activity) {
		// 送信のタスクはアプリのセッションの間つづく
	}

	/** @return トラッキングのURLを処理した場合 true */
	public boolean shouldOverrideUrlLoading(Activity activity, WebView view, String url) {
		if (url.indexOf("TRACK_EVENT?") >= 0) {
			sdkTracker.trackEvent(url);
			return true;
		}
		if (url.indexOf("CV_POINT?") < 0) {
			return false;
		}
		Uri uri = Uri.parse(url);
		for (String name : uri.getQueryParameterNames()) {
			if (!"cv".equals(name) && !"buid".equals(name)) {
				conversionTracker.trackEvent(name, uri.getQueryParameter(name));
			}
		}
		conversionTracker.trackConversionPoint(MiscUtil.parseInt(uri.getQueryParameter("cv"), 0), uri.getQueryParameter("buid"));
		return true;
	}

	public void onPageFinished(WebView view, String url) {
		track(url, "page");
	}

	private void track(String xtrack, String xtevent) {
		tracker.track(xtrack, xtevent);
	}
}
