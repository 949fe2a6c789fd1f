/*
 * Runs GameActivity's game in real time. The surface callbacks are called by hand, the test polls
 * GameController's singleton until the player has moved, flips direction with the button, and then
 * waits for the controller to be cleared. At that point the activity must be finishing with
 * RESULT_OK and the player's score as the "score" extra.
 */
package com.dorlabex.psychixx.droid.minigame.ringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.Wait;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.GameController;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingoGameTest {

	@Test
	public void gameRunsOnItsThreadTurnsAndEndsAfterItsTimeWithTheScore() throws Exception {
		final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		MySurfaceView view = activity.getMySurfaceView();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// Polls until the controller exists and the player's getDipx() is positive; the player
		// then faces the activity's default direction.
		Wait.until(() -> GameController.getInstance() != null && GameController.getInstance().getPlayer().getDipx() > 0);
		final Player player = GameController.getInstance().getPlayer();
		assertEquals(activity.isDefaultDirectionRight(), player.isDirectionRight());

		activity.findViewById(R.id.chgDirBtn).performClick();
		// The flip is not visible the moment the click returns, so it is polled for.
		Wait.until(() -> player.isDirectionRight() != activity.isDefaultDirectionRight());

		// the game's time is real: 20 seconds, more for each green apple caught
		Wait.until(() -> GameController.getInstance() == null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(player.getScore(), shadowOf(activity).getResultIntent().getIntExtra("score", -1));
	}
}
