/*
 * Handles navigation in MainActivity's WebView. The billing manager sees each URL first; then
 * marker substrings in the URL trigger in-app actions, mailto links open a mail app, the tracking
 * hook may take the URL, and http URLs outside the game hosts go to the external browser. Page
 * callbacks drive the progress bar, notify jsif and tracking, start the movie screen, clear
 * minigame play history, and swap failed loads for bundled error pages. onActivityResult and
 * onDestroy pass through to the billing manager.
 */
package com.dorlabex.psychixx.droid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlabex.psychixx.droid.billing.BillingManager;
import com.dorlabex.psychixx.droid.minigame.PlayHistory;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;
import com.dorlabex.psychixx.droid.trackings.TrackingUtil;

public class MyWebViewClient extends WebViewClient {

	static final String URL_BASE = "https://app.example/";

	/** アプリの中で開くゲームのページ. ページには jsif と header が見えるので、ほかのサイトはブラウザで開く. */
	private static final String[] URL_GAME_PAGES = {URL_BASE, "https://game.example/", "https://minigame.example/"};

	private static final String URL_ERROR = "file:///android_asset/browser_timeout.html";
	
	private static final String URL_MINIGAME_ERROR = "file:///android_asset/minigame_error.html";
	
	private static final String LINE_PKG_NAME = "jp.naver.line.android";

	private static final String LINE_LAUNCH_CLS_NAME = "jp.naver.line.android.activity.SplashActivity";
	
	/**
	 * Object.toString gives the class name plus a hash, so log lines from different instances can
	 * be told apart.
	 */
	private final String tag = toString();

	private final MainActivity activity;

	private final JavaScriptInterface jsif;

	private final BillingManager bMng;

	public MyWebViewClient(MainActivity mainActivity) {
		this.activity = mainActivity;
		// The interface and the billing manager are built once per client and bound to the same
		// activity.
		this.jsif = new JavaScriptInterface(mainActivity);
		this.bMng = new BillingManager(mainActivity);
	}

	private void showProgressBar() {
		activity.showProgressBar(false);
	}

	private void hideProgressBar() {
		activity.hideProgressBar();
	}

	private WebView getWebView() {
		return activity.getWebView();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.v(tag, "shouldOverrideUrlLoading: " + url);

		// 決済処理
		if (bMng.shouldOverrideUrlLoading(view, url)) {
			return true;
		}
		
		// A missing play history sends the user to the advertise screen. Otherwise, the stored end
		// URL is loaded after a toast.
		if(url.indexOf("RINGO") >=0) {
			//本当かチェック
			PlayHistory playHistory = PlayHistory.createFromSharedPreferences(activity);
			//履歴があれば終了URLへ
			if(playHistory == null) {
				// なんらかの事情で不正になったらアドバイズへ
				activity.startAdvertiseActivity();
				return true;
			} else {
				String rurl = playHistory.getUrlForEnd();
				
				if(rurl == null) {
					//0. rurlがnull→SharedPreferencesをクリアしアドバイズのステージ設定画面へ
					PlayHistory.clearSharedPreferences(activity);
					activity.startAdvertiseActivity();
					return true;
				} else {
					//1. メッセージをトーストで表示
					String message = MiscUtil._S(R.string.ringo);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					// ゲーム終了登録処理
					getWebView().loadUrl(rurl);
					return true;
				}
			}
		}

		String encodedUrl = MiscUtil.substringAfter(url, "OPEN_URL?");
		// A non-null result is taken as the URL-encoded target that follows the marker. It is
		// decoded and opened in the external browser.
		if(encodedUrl != null) {
			String rurl = MiscUtil.urlDecode(encodedUrl);
			MiscUtil.openBrowser(activity, rurl);
			return true;
		}

		if(url.indexOf("LINE_PROC") >=0) {
			// Builds a redirect on URL_BASE. _r is line_invoke if the package in LINE_PKG_NAME is
			// installed, and line_top if it is not.
			String rurl = URL_BASE + "r?_r=";
			if(MiscUtil.isInstalled(LINE_PKG_NAME)) {
				rurl += "line_invoke";
			} else {
				rurl += "line_top";
			}
			getWebView().loadUrl(rurl);
			return true;
		}

		if(url.indexOf("LINE://") >=0) {
			MiscUtil.invokeAnotherApplication(activity, LINE_PKG_NAME, LINE_LAUNCH_CLS_NAME);
			return true;
		}
		
		if(url.indexOf("GOTOTOP") >=0) {
			getWebView().loadUrl(URL_BASE);
			return true;
		}
		
		if(url.startsWith("mailto:")){
			//メール処理
			Uri uri=Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// With no app to take the intent, the failure is only logged, and the URL is still
				// treated as handled.
				Log.v(tag, "no mail app", e);
			}
			return true;
		} else {
			if(TrackingUtil.inst().shouldOverrideUrlLoading(activity, view, url)) {
				return true;
			}
			
			// startsWith("http") also matches https. Game hosts stay in the WebView, and any other
			// web address opens outside it.
			if (url.startsWith("http") && !isGamePage(url)) {
				MiscUtil.openBrowser(activity, url);
				return true;
			}

			// otherwise
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/** @return ゲームのページの URL なら true */
	static boolean isGamePage(String url) {
		if (url != null) {
			for (String base : URL_GAME_PAGES) {
				// A prefix match, so any path under URL_BASE or the other listed hosts counts. A
				// null url gives false.
				if (url.startsWith(base)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.v(tag, "onPageStarted:" + url);
		showProgressBar();

		// A marker in the starting page's URL clears the WebView and opens the movie screen. The
		// progress bar has already been shown.
		if (url.indexOf("MOVIE=ON") >= 0) {
			activity.clearWebView();
			activity.startMovieActivity();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.v(tag, "onPageFinished:" + url);
		hideProgressBar();
		jsif.onPageFinished(url);

		TrackingUtil.inst().onPageFinished(view, url);
		
		// ミニゲームの場合、終了の設定
		if(url.indexOf("minigame_result") >= 0){
			// SharedPreferences をクリア
			PlayHistory.clearSharedPreferences(activity);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.v(tag, "onReceivedError:" + errorCode + ":" + description + ":" + failingUrl);
		hideProgressBar();
		// URLがミニゲーム関連の場合は通信エラー時のメッセージ文言を変える
		if(failingUrl.indexOf("minigame_end_android") >= 0){
			getWebView().loadUrl(URL_MINIGAME_ERROR);
		} else {
			getWebView().loadUrl(URL_ERROR);
		}
	}

	public void onDestroy() {
		bMng.onDestroy();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// True only when the billing manager handled the result.
		if(bMng.onActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		
		return false;
	}
}
