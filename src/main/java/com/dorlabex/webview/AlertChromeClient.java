package com.dorlabex.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AlertChromeClient extends WebChromeClient {

	private final String className = AlertChromeClient.class.getName();
	private AlertHandler handler;

	public AlertChromeClient(AlertHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		String tmp = "onJsAlert() -" + message; 
		handler.showMessage(message);
		result.confirm();
		return true;
	}
}
