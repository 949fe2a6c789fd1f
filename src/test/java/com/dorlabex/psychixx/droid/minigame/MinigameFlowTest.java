/*
 * Follows the ringo minigame from the page's RINGO URL to the score sent back. MainActivity starts
 * AdvertiseActivity for a result; its start button sends a request carrying the uuid to the game
 * server and then starts GameActivity for a result. The game's score is shown, AdvertiseActivity
 * finishes, and MainActivity loads an end URL whose hash is the score encrypted with the challenge
 * the server issued. The play lives in MinigameManager's singleton PlayHistory, and the saved copy
 * is gone once the result page finishes. The second test covers a start answered without an id and
 * a start the server fails.
 */
package com.dorlabex.psychixx.droid.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlabex.psychixx.droid.MainActivity;
import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.Wait;
import com.dorlabex.psychixx.droid.minigame.ringo.AdvertiseActivity;
import com.dorlabex.psychixx.droid.minigame.ringo.GameActivity;
import com.dorlabex.psychixx.droid.misc.BlowfishUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MinigameFlowTest {

	@Test
	public void ringoPageStartsTheGameAtTheServerAndItsScoreEndsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = main.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/RINGO"));
		IntentForResult toAdvertise = shadowOf(main).getNextStartedActivityForResult();

		final AdvertiseActivity advertise = Robolectric.buildActivity(AdvertiseActivity.class, toAdvertise.intent).setup().get();
		advertise.findViewById(R.id.start).performClick();
		// The bar is visible while the start request runs. The wait then polls for GameActivity to
		// be started, after which the bar must be hidden.
		assertEquals(View.VISIBLE, advertise.findViewById(R.id.progressBar).getVisibility());
		Wait.until(() -> shadowOf(advertise).peekNextStartedActivityForResult() != null);
		IntentForResult toGame = shadowOf(advertise).getNextStartedActivityForResult();
		assertEquals(GameActivity.class.getName(), toGame.intent.getComponent().getClassName());
		assertEquals(View.INVISIBLE, advertise.findViewById(R.id.progressBar).getVisibility());
		PlayHistory history = MinigameManager.getInstance().playHistory;
		// The challenge GameServer issued for this play id is the one held in the play history,
		// and the start request carried MainActivity.id() as uuid.
		String challenge = GameServer.challenge(history.getId());
		assertEquals(challenge, history.getChallenge());
		assertTrue(GameServer.received().toString().contains("uuid=" + MainActivity.id()));

		// A result with score 7 fills the result view and the first score slot, while the second
		// slot shows "-".
		shadowOf(advertise).receiveResult(toGame.intent, GameActivity.RESULT_OK, new android.content.Intent().putExtra("score", 7));
		assertEquals("7", ((TextView) advertise.findViewById(R.id.resultScore)).getText());
		assertEquals("7", ((TextView) advertise.findViewById(R.id.score0)).getText());
		assertEquals("-", ((TextView) advertise.findViewById(R.id.score1)).getText());
		// Enabling the finish button and finishing the activity both happen after the result is
		// handled, so each is polled.
		Wait.until(() -> advertise.findViewById(R.id.resultFin).isEnabled());
		Wait.until(advertise::isFinishing);

		shadowOf(main).receiveResult(toAdvertise.intent, shadowOf(advertise).getResultCode(), shadowOf(advertise).getResultIntent());
		String end = shadowOf(web).getLastLoadedUrl();
		// The end URL carries the play id and a hash. Decrypting the hash with the challenge must
		// give the score back as the text "7".
		String prefix = "https://minigame.example/r?_r=minigame_end_android&id=" + history.getId() + "&hash=";
		assertTrue(end, end.startsWith(prefix));
		assertEquals("7", BlowfishUtil.decrypt(challenge, end.substring(prefix.length())));

		// With a play pending, RINGO on a blank page reloads the same end URL and shows the ringo
		// toast.
		web.loadUrl("about:blank");
		assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/RINGO"));
		assertEquals(end, shadowOf(web).getLastLoadedUrl());
		assertEquals(main.getString(R.string.ringo), ShadowToast.getTextOfLatestToast());

		// Finishing the result page for this play id removes the play history saved in shared
		// preferences.
		client.onPageFinished(web, "https://minigame.example/r?_r=minigame_result&id=" + history.getId());
		assertNull(PlayHistory.createFromSharedPreferences(main));
	}

	@Test
	public void aStartAnsweredWithoutAnIdOrNotAnsweredShowsTheErrorDialog() throws Exception {
		// no MainActivity has run: the request carries no uuid
		final AdvertiseActivity advertise = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
		// The answer without an id shows the error dialog, and no activity is started.
		advertise.findViewById(R.id.start).performClick();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog noId = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(advertise.getString(R.string.gameStartErrorDesc), shadowOf(noId).getMessage().toString());
		assertNull(shadowOf(advertise).getNextStartedActivity());

		// a start the server fails (an error status) gives no answer: the same dialog, and no progress left
		MinigameManager.getInstance().advertiseActivity = advertise;
		// The manager is pointed at the activity by hand and the bar is shown, so the failure path
		// has both to act on. The new dialog is recognised by differing from the first one.
		advertise.showProgressBar(true);
		new MinigameManager.HttpTask(MinigameManager.getInstance()).execute("https://minigame.example/r?_r=unknown");
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != noId);
		assertEquals(View.INVISIBLE, advertise.findViewById(R.id.progressBar).getVisibility());
	}
}
