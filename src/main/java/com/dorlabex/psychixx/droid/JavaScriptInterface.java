/*
 * Bridges the game's WebView and the activity. After each page load it registers itself as the
 * page's "jsif" object and hides the ad banner on listed URLs. It then asks page script for
 * further answers, which come back through setValue and procApp. Calls from page script arrive off
 * the UI thread, so view changes are posted to it.
 */
package com.dorlabex.psychixx.droid;

import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dorlabex.psychixx.droid.misc.MiscUtil;

class JavaScriptInterface {

	private final String tag = toString();
	final MainActivity activity;

	public JavaScriptInterface(MainActivity activity) {
		this.activity = activity;
	}

	public void onPageFinished(String url) {
		activity.getWebView().addJavascriptInterface(this, "jsif");
		controllAd(url);
		controllApp();
	}

	private void controllApp() {
		activity.getWebView().loadUrl("javascript:jsif.procApp(getAppListAndroid())");
	}

	@JavascriptInterface
	public void procApp(final String param) {
		if (!MiscUtil.isBlank(param)) {
			StringBuilder value = new StringBuilder();
			String[] splited = param.split(",");
			for (String pkg : splited) {
				// Builds one flag per package name in page order; for example, "a,b,c" with only b
				// installed gives "0,1,0" once the trailing comma is removed below.
				value.append(MiscUtil.isInstalled(pkg) ? "1" : "0").append(",");
			}
			value.deleteCharAt(value.length() - 1);
			final String url = "javascript:procApp('" + value.toString() + "')";
			loadUrlOnUIThread(url);
		}
	}

	private void loadUrlOnUIThread(final String url) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.getWebView().loadUrl(url);
				}
			});
		}
	}

	private void controllAd(String url) {
		setVisibilityForAdBanner(mustHideAd(url) ? View.GONE : View.VISIBLE);
		activity.getWebView().loadUrl("javascript:jsif.setValue(mustHideAd())");
	}

	@JavascriptInterface
	public void setValue(final String value) {
		Log.v(tag, "setValue(): value = " + value);
		// Only the exact string "true" hides the banner; any other reply leaves the visibility
		// that was set from the URL.
		if ("true".equals(value) && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibilityForAdBanner(View.GONE);
				}
			});
		}
	}

	final void setVisibilityForAdBanner(final int visibility) {
		activity.findViewById(R.id.admob).setVisibility(visibility);

	}

	/**
	 * Hides the ad on the site's top URL or on any URL carrying one of the listed _r route values;
	 * a blank URL leaves the ad shown.
	 */
	private boolean mustHideAd(String url) {
		boolean hide = false;
		if (!MiscUtil.isBlank(url)) {
			hide = "https://game.example/".equals(url);
			hide = hide || url.indexOf("_r=scenario_top") >= 0;
			hide = hide || url.indexOf("_r=love_anim") >= 0;
			hide = hide || url.indexOf("_r=gacha_anim") >= 0;
			hide = hide || url.indexOf("_r=renzoku_top") >= 0;
			hide = hide || url.indexOf("_r=prologue") >= 0;
			hide = hide || url.indexOf("_r=demo") >= 0;
			hide = hide || url.indexOf("_r=kisekae_movie") >= 0;
			hide = hide || url.indexOf("_r=my_page") >= 0;
		}
		return hide;
	}

	@JavascriptInterface
	public void log(String txt) {
		Log.v(tag, txt);
	}
}
