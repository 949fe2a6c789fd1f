/*
 * Routes JavaScript alert() calls to an AlertHandler instead of the WebView's own dialog,
 * confirming each one at once so page script continues.
 */
package com.dorlabex.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AlertChromeClient extends WebChromeClient {

	private AlertHandler handler;

	public AlertChromeClient(AlertHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		handler.showMessage(message);
		result.confirm();
		return true;
	}
}
