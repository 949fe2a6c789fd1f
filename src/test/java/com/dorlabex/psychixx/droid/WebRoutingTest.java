/*
 * Checks how the WebViewClient installed by MainActivity answers the page's URLs.
 * shouldOverrideUrlLoading either starts another activity, loads a rewritten URL in the WebView,
 * or returns false so the WebView loads the URL itself. route() asserts the URL was taken over and
 * returns the WebView's last loaded URL, while started activities are taken from the shadow
 * activity's queue in start order. Failed loads are checked against their error pages. The movie
 * path goes from onPageStarted with a movie flag to MovieActivity, whose volume, buttons and timed
 * end are driven through surface callbacks, clicks, lifecycle calls and the main looper clock.
 */
package com.dorlabex.psychixx.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The page's URLs, as MyWebViewClient routes them for MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebRoutingTest {
	private MainActivity main;
	private WebView web;
	private WebViewClient client;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = main.getWebView();
		client = shadowOf(web).getWebViewClient();
	}

	private String route(String url) {
		// The URL is the assertion message, so any URL the client declines is named in the
		// failure.
		assertTrue(url, client.shouldOverrideUrlLoading(web, url));
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void pageUrlsOpenTheBrowserLineTheTopAndMail() {
		// The target after OPEN_URL is percent-encoded, and the browser intent receives it
		// decoded: %3A%2F%2F becomes "://", and %3F and %3D become "?" and "=".
		route("https://app.example/OPEN_URL?https%3A%2F%2Fexample.org%2Fa%3Fb%3D1");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/a?b=1", browser.getDataString());
		// another site's page opens in the browser too, never under the app's bridges
		assertEquals("https://app.example/", route("https://example.org/b"));
		assertEquals("https://example.org/b", shadowOf(main).getNextStartedActivity().getDataString());

		// While the package registered below is not resolvable, LINE_PROC loads line_top. Once the
		// package resolves as a launcher app, the same URL loads line_invoke.
		assertEquals("https://app.example/r?_r=line_top", route("https://app.example/LINE_PROC"));
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.naver.line.android";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), line);
		assertEquals("https://app.example/r?_r=line_invoke", route("https://app.example/LINE_PROC"));

		// This URL is not loaded in the WebView; it starts an explicit SplashActivity in the
		// registered package.
		route("LINE://msg/text/hello");
		assertEquals("jp.naver.line.android.activity.SplashActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The help page is loaded first so GOTOTOP can be seen replacing a non-top page with the
		// top page.
		web.loadUrl("https://app.example/r?_r=help");
		assertEquals("https://app.example/", route("https://app.example/GOTOTOP"));

		// A mailto URL becomes an ACTION_SENDTO intent carrying the same URI.
		route("mailto:support@app.example");
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@app.example", mail.getDataString());

		// False leaves this ordinary app page for the WebView to load.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/r?_r=my_page"));
	}

	@Test
	public void failedLoadsShowTheErrorPages() {
		// The page shown depends on the failed URL: the minigame end URL gets minigame_error.html
		// and the app page gets browser_timeout.html. After both, the progress overlay is hidden.
		client.onReceivedError(web, -2, "host lookup", "https://minigame.example/r?_r=minigame_end_android&id=1");
		assertEquals("file:///android_asset/minigame_error.html", shadowOf(web).getLastLoadedUrl());
		client.onReceivedError(web, -2, "host lookup", "https://app.example/r?_r=my_page");
		assertEquals("file:///android_asset/browser_timeout.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBarBg).getVisibility());
	}

	@Test
	public void aMoviePageOpensTheMovieScreenWhichPlaysMutedAsksBeforeSkippingAndEnds() {
		// A URL with MOVIE=ON shows the progress overlay, clears the WebView and starts
		// MovieActivity. The same intent is reused below to build that screen.
		client.onPageStarted(web, "https://app.example/r?_r=opening&MOVIE=ON", null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressBarBg).getVisibility());
		assertTrue(shadowOf(web).wasClearViewCalled());
		Intent toMovie = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieActivity.class.getName(), toMovie.getComponent().getClassName());

		// Every media source reports a 3000 ms duration with no preparation delay, so moving the
		// clock 4 seconds at the end runs past the movie's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<MovieActivity> screen = Robolectric.buildActivity(MovieActivity.class, toMovie).setup();
		MovieActivity movie = screen.get();
		AudioManager audio = (AudioManager) movie.getSystemService(Context.AUDIO_SERVICE);
		// Music volume is set to 9 before the surface exists, so the mute on surface creation and
		// the later restores can be checked against that value.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		SurfaceView surface = (SurfaceView) movie.findViewById(R.id.surface);
		// The fake holder never creates a surface itself, so each registered callback's
		// surfaceCreated is called by hand. After that the music stream reads 0.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		View skip = movie.findViewById(R.id.btn_skip);
		View sound = movie.findViewById(R.id.btn_sound);
		// Tapping the surface shows the skip button. The sound button then restores the volume to
		// 9 and hides skip again.
		surface.performClick();
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals(R.drawable.btn_movie_skip, shadowOf(((ImageView) skip).getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.GONE, skip.getVisibility());
		// muted again, leaving the screen gives the user's volume back, and coming back mutes it
		sound.performClick();
		// pause returns the volume to 9 and resume mutes again, so the volume follows the
		// lifecycle as well as the button.
		screen.pause();
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		surface.performClick();
		skip.performClick();
		assertEquals(main.getString(R.string.msg_movie_skip_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative answer keeps the screen open. Advancing the clock 4 seconds, past the 3000
		// ms duration, is what finishes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(movie.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(movie.isFinishing());
	}
}
