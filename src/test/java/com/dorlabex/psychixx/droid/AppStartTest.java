/*
 * Builds MainActivity with Robolectric's setup() and reads back the first URL handed to the
 * WebView, the header's visibility and the left header button's tag. It prints these values and
 * then asserts them.
 */
package com.dorlabex.psychixx.droid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as Android starts it (README): MainActivity through create, start and resume,
 * then what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsTheTopPageUnderTheHeader() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// getLastLoadedUrl is the URL from the WebView's most recent loadUrl call, so it shows
		// what MainActivity asked to load.
		String page = shadowOf(activity.getWebView()).getLastLoadedUrl();
		View header = activity.findViewById(R.id.header);
		// The left button's state is kept as its view tag, a HeaderController.HeaderLeftButton
		// value.
		Object left = activity.findViewById(R.id.header_left).getTag();
		System.out.println("page loaded: " + page);
		System.out.println("header: " + (header.getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ ", left button: " + left);

		assertEquals("https://app.example/", page);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(HeaderController.HeaderLeftButton.BACK, left);
	}
}
