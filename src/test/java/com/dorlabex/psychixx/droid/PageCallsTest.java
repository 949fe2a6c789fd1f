/*
 * Drives MainActivity's screen through what its page can call: the "header" and "jsif" JavaScript
 * interfaces on the WebView, the WebViewClient's page-finished hook, the WebChromeClient's alert
 * and the options menu that opens SettingActivity. start() runs before each test, so every test
 * gets a freshly set-up activity. Results are read from view visibility, view tags, drawable
 * resource ids and the shadow WebView's last loaded URL.
 */
package com.dorlabex.psychixx.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** What the page calls on MainActivity's screen, and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
	private MainActivity main;
	private WebView web;
	private HeaderController header;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = main.getWebView();
		// The shadow returns the object MainActivity added under the name "header", so the test
		// calls the same HeaderController the page would.
		header = (HeaderController) shadowOf(web).getJavascriptInterface("header");
	}

	/**
	 * The banner's current image is stored as its view tag, an R.drawable id, and it is null after
	 * setHeaderNormal.
	 */
	private Object banner() {
		return main.findViewById(R.id.header_banner).getTag();
	}

	@Test
	public void headerModesRotateTheBannerWhoseTapLoadsItsPage() {
		header.hideHeader();
		assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());
		// setHeaderNormal takes a drawable name as a string. The banner background must come from
		// the matching R.drawable id, and no rotating banner tag may remain.
		header.setHeaderNormal("hdr_help");
		assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
		assertEquals(R.drawable.hdr_help, shadowOf(main.findViewById(R.id.header_banner).getBackground()).getCreatedFromResId());
		assertNull(banner());

		header.setHeaderMypage();
		assertEquals(HeaderController.HeaderLeftButton.MAIL, main.findViewById(R.id.header_left).getTag());
		assertEquals(R.drawable.ban_preregist_top, banner());
		// Moving the main looper's clock 3 seconds changes the mypage banner from its first image
		// to the next. A tap then loads the route of the image shown at that moment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.ban_hitokoto_twitter, banner());
		main.findViewById(R.id.header_banner).performClick();
		assertEquals("https://app.example/r?_r=hitokoto_twitter", shadowOf(web).getLastLoadedUrl());
		main.findViewById(R.id.header_left).performClick();
		assertEquals("https://app.example/r?_r=mail_top", shadowOf(web).getLastLoadedUrl());

		header.setHeaderBanner();
		assertEquals(HeaderController.HeaderLeftButton.BACK, main.findViewById(R.id.header_left).getTag());
		// Only the image shown after 10 seconds in banner mode is pinned, not how many changes
		// came before it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(R.drawable.ban_route_top, banner());
		// With canGoBack forced true, a tap on BACK must make exactly one goBack call on the
		// WebView.
		shadowOf(web).setCanGoBack(true);
		main.findViewById(R.id.header_left).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void pageFinishedAsksForAppsAndAdsAndTheAnswersReachThePage() {
		// After the hook runs for this page, the ad view is expected to be visible.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://app.example/r?_r=gacha_top");
		JavaScriptInterface jsif = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsif");
		assertEquals(View.VISIBLE, main.findViewById(R.id.admob).getVisibility());
		// This entry makes the package resolvable as a launcher app for a MAIN/LAUNCHER query.
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.naver.line.android";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), line);
		// procApp takes comma-separated package names and answers through a javascript: URL with
		// one flag per name, in order. Here that is 0 for the unknown package and 1 for the
		// package registered above.
		jsif.procApp("com.example.none,jp.naver.line.android");
		assertEquals("javascript:procApp('0,1')", shadowOf(web).getLastLoadedUrl());
		// setValue("false") leaves the ad view shown, and "true" hides it.
		jsif.setValue("false");
		assertEquals(View.VISIBLE, main.findViewById(R.id.admob).getVisibility());
		jsif.setValue("true");
		assertEquals(View.GONE, main.findViewById(R.id.admob).getVisibility());

		// A later page-finished event resets the ad view by URL: the same page shows it again
		// despite the earlier "true", and the other page hides it.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://app.example/r?_r=gacha_top");
		assertEquals(View.VISIBLE, main.findViewById(R.id.admob).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://app.example/r?_r=my_page");
		assertEquals(View.GONE, main.findViewById(R.id.admob).getVisibility());
	}

	@Test
	public void aJavaScriptAlertIsShownToTheUser() {
		final boolean[] confirmed = new boolean[1];
		// The receiver records the JsResult's outcome, so confirmed[0] is true only if the dialog
		// confirmed the result rather than cancelling it.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "https://app.example/", "ようこそ", result));
		assertEquals("ようこそ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(confirmed[0]);
	}

	@Test
	public void theSettingsScreenOpensFromTheMenuAndItsSettingsAreReadBack() {
		// With no stored preferences, the static readers report notification and vibration on and
		// the ringtone as null.
		assertTrue(SettingActivity.isNotification(main));
		assertTrue(SettingActivity.isVibrate(main));
		assertNull(SettingActivity.getRingTone(main));

		// A RoboMenuItem with its default id is passed in, and the next started intent shows that
		// it opens SettingActivity.
		main.onOptionsItemSelected(new RoboMenuItem());
		Intent toSettings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
		// The screen built from that intent holds three top-level preferences.
		assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());

		// commit() writes synchronously, so the static readers see the values stored under the
		// pref_* string keys immediately afterwards.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean(main.getString(R.string.pref_notification_key), false)
				.putBoolean(main.getString(R.string.pref_notification_vibrate_key), false)
				.putString(main.getString(R.string.pref_notification_ringtone_key), "content://media/internal/audio/media/7")
				.commit();
		assertFalse(SettingActivity.isNotification(main));
		assertFalse(SettingActivity.isVibrate(main));
		assertEquals("content://media/internal/audio/media/7", SettingActivity.getRingTone(main).toString());
	}
}
