package com.dorlabex.webview;

/**
 * Shows the messages of a page's JavaScript alerts to the user.
 */
public interface AlertHandler {
	void showMessage(String message);
}
