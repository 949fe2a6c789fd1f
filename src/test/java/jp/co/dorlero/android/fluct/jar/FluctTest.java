/*
 * Checks three parts of the vendored ad SDK under Robolectric: UserInfo reading age and gender
 * from the fluct_preferences file, DialogActivity's close button, and StopRunnable stopping an
 * AdView.
 */
package jp.co.dorlero.android.fluct.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Timer;
import java.util.TimerTask;

/** The vendored ad SDK's user info, dialog and stop. */
@RunWith(RobolectricTestRunner.class)
public class FluctTest {

	@Test
	public void userInfoGivesTheSavedAgeAndGenderOrNothing() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo.getInstance().load(app);
		// With nothing saved, both values are empty strings.
		assertEquals("", UserInfo.getAgeWithString());
		assertEquals("", UserInfo.getGenderWithString());

		app.getSharedPreferences("fluct_preferences", Context.MODE_PRIVATE).edit()
				.putInt("user_age", 25).putInt("user_gender", 1).commit();
		// Each load rereads the preferences, so the values just committed are seen.
		UserInfo.getInstance().load(app);
		assertEquals("25", UserInfo.getAgeWithString());
		assertEquals("1", UserInfo.getGenderWithString());

		app.getSharedPreferences("fluct_preferences", Context.MODE_PRIVATE).edit()
				.putInt("user_age", -1).putInt("user_gender", 2).commit();
		UserInfo.getInstance().load(app);
		// Age -1 and gender 2 both give empty strings, as if nothing were saved.
		assertEquals("", UserInfo.getAgeWithString());
		assertEquals("", UserInfo.getGenderWithString());
	}

	@Test
	public void theCloseButtonRecordsTheTapClosesTheDialogAndFinishes() {
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals("record : 2", ShadowLog.getLogsForTag("FluctAction").get(0).msg);
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stopCancelsTheAdsTimerAndStopsItsLoaderOnce() {
		AdView ad = new AdView(RuntimeEnvironment.getApplication());
		Timer timer = new Timer();
		AdView.Loader loader = new AdView.Loader();
		ad.state.timer = timer;
		ad.state.loader = loader;
		StopRunnable stop = new StopRunnable(ad);
		stop.run();
		// Runs twice; the single AD log entry checked below shows that the second run logs
		// nothing.
		stop.run();
		assertTrue(loader.stopped);
		assertNull(ad.state.timer);
		assertNull(ad.state.loader);
		assertEquals(1, ShadowLog.getLogsForTag("AD").size());
		try {
			// A cancelled java.util.Timer throws IllegalStateException on schedule, which proves
			// the stop cancelled it.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 1);
			throw new AssertionError("the timer still runs");
		} catch (IllegalStateException cancelled) {
			// cancelled
		}
	}
}
