/*
 * Checks how the tracking SDKs are joined to the app, reading back the requests GameServer
 * received for track.example. It covers three things: saving the install referrer, the page,
 * screen, conversion and event requests sent through MainActivity's WebViewClient, and the refusal
 * of bad manifest values. Every read skips the requests received before the test object was made.
 */
package com.dorlabex.psychixx.droid.trackings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlabex.psychixx.droid.MainActivity;
import com.dorlabex.psychixx.droid.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import jp.co.talrolor.core.AppSession;
import standin.GameServer;

/** The tracking SDKs as TrackingUtil joins them to the app, against the tracking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** What the server received since this test began. */
	private final int before = GameServer.received().size();

	private List<Uri> received(String path, String marker) throws Exception {
		// Waits until a matching request has arrived, then filters again to return every match.
		Wait.until(() -> !received(path).stream().filter(u -> u.toString().contains(marker)).collect(Collectors.toList()).isEmpty());
		return received(path).stream().filter(u -> u.toString().contains(marker)).collect(Collectors.toList());
	}

	private List<Uri> received(String path) {
		// The requests are rebuilt as full https URIs so that Uri.getQueryParameter can read their
		// queries.
		return GameServer.received().stream().skip(before).filter(r -> "track.example".equals(r.host) && r.uri.startsWith(path))
				.map(r -> Uri.parse("https://track.example" + r.uri)).collect(Collectors.toList());
	}

	@Test
	public void theInstallReferrerIsSavedForLaterSessions() {
		// The broadcast is sent to this package only, and the main looper is idled next so the
		// receiver runs before the asserts.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "_xuid=adv42&_xroute=banner"));
		shadowOf(Looper.getMainLooper()).idle();
		// The _xuid value of the referrer becomes the session's xuid.
		assertEquals("adv42", new AppSession(app).getXuid());
		assertEquals("_xuid=adv42&_xroute=banner", AppSession.installReferrer);
	}

	@Test
	public void screensPagesConversionsAndEventsReachTheTrackingServer() throws Exception {
		// Parses the referrer first, so the conversion and event requests carry _xuid adv42.
		new AppSession(app).parseReferrer("_xuid=adv42&_xroute=banner");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = main.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// the page's request goes out while another AsyncTask (the mini-game's start, say) still runs
		final CountDownLatch busy = new CountDownLatch(1);
		// This task blocks on the latch until the page request has been seen. The test thus
		// expects page tracking not to wait behind another AsyncTask that is still running.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					busy.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return null;
			}
		}.execute();
		Uri page;
		try {
			client.onPageFinished(web, "https://app.example/r?_r=tracking_top");
			page = received("/p/track", "tracking_top").get(0);
		} finally {
			// Released in finally, so the blocked task ends even when the wait fails.
			busy.countDown();
		}
		String session = page.getQueryParameter("_xtid");
		assertEquals("https://app.example/r?_r=tracking_top", page.getQueryParameter("_xtrack"));
		assertEquals("MainActivity", page.getQueryParameter("_pre_xtrack"));
		assertEquals("page", page.getQueryParameter("_tevent"));
		// The screen request is found by the page's session id; the trailing & keeps a longer id
		// from matching.
		Uri screen = received("/p/track", "_xtid=" + session + "&").get(0);
		assertEquals("MainActivity", screen.getQueryParameter("_xtrack"));
		assertEquals("screen", screen.getQueryParameter("_tevent"));
		assertEquals("1234", screen.getQueryParameter("_app"));
		String device = screen.getQueryParameter("_xuniq");
		assertTrue(device.length() > 0);

		// Returning true means the WebView does not load the CV_POINT URL itself. Its cv becomes
		// _cvpoint, buid becomes _buid, and item is passed on as it is.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/CV_POINT?cv=3&buid=u7&item=apple"));
		Uri conversion = received("/p/event", "_cvpoint=3").get(0);
		assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/TRACK_EVENT?tutorial=done"));
		Uri event = received("/p/event", "tutorial=done").get(0);
		// The conversion and the event must share the app id, the referrer's xuid, the session and
		// the device id with the screen request.
		for (Uri sent : new Uri[] {conversion, event}) {
			assertEquals("1234", sent.getQueryParameter("_app"));
			assertEquals("adv42", sent.getQueryParameter("_xuid"));
			assertEquals(session, sent.getQueryParameter("_xtid"));
			assertEquals(device, sent.getQueryParameter("_xuniq"));
		}
		assertEquals("u7", conversion.getQueryParameter("_buid"));
		assertEquals("apple", conversion.getQueryParameter("item"));
		// The user agent is checked on the raw Request, since a Uri does not carry it.
		assertTrue(GameServer.received().stream().skip(before).anyMatch(r -> r.uri.contains("tutorial=done")
				&& r.userAgent.startsWith("APPTIZERSMPHSDK/Android/v2.0/JALRIVIK/")));
	}

	@Test
	public void aManifestValueTheSdkRefusesStopsTheSession() throws Exception {
		// The package's meta-data bundle is changed in place, so AppSession reads the refused
		// value.
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		// Each row gives a key, a value that is refused, and the message expected in the
		// exception.
		String[][] refused = {{"JALRIVIK_APP_ID", "12a", "Invalid JALRIVIK_APP_ID"},
				{"JALRIVIK_SERVER_URL", "https://track.example", "Invalid JALRIVIK_SERVER_URL"}};
		for (String[] value : refused) {
			String kept = String.valueOf(metaData.get(value[0]));
			metaData.putString(value[0], value[1]);
			try {
				new AppSession(app);
				// Reached only if the constructor accepted the value. An AssertionError is not
				// caught by the IllegalStateException clause below.
				throw new AssertionError(value[0]);
			} catch (IllegalStateException e) {
				assertEquals(value[2], e.getMessage());
			}
			// Puts the kept value back, so that the next row and later tests read the original.
			metaData.putString(value[0], kept);
		}
	}
}
