/*
 * Checks the Ringo game's scoring, time and shrink rules inside a Robolectric GameActivity,
 * running GameController frames by hand through the TaskManager singleton. Each test starts from
 * buildGame, which adds a controller, runs two frames and takes the controller's player. Apples
 * are then placed on the player or beside it and stepped one frame, and the player's score, time
 * left and state are read back. The last test drives AdvertiseActivity instead, feeding it game
 * results and reading the ranking and the verdict views.
 */
package com.dorlabex.psychixx.droid.minigame.ringo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.Apple;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.AppleGreen;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.ApplePoison;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.AppleRed;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.GameController;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.Player;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The rules the game rests on, in a game set up as MySurfaceView sets it up (frames run by hand). */
@RunWith(RobolectricTestRunner.class)
public class RingoRulesTest {
	private ActivityController<GameActivity> activity;
	private Player player;

	@Before
	public void startGame() {
		// The controller is kept so that the restore test can save the activity's state before the
		// game is rebuilt.
		activity = Robolectric.buildActivity(GameActivity.class).setup();
		buildGame();
	}

	private void buildGame() {
		// The player is read only after the controller has run two frames at time 0, so the tests
		// work on the player those frames leave in place.
		TaskManager.getInstance().add(new GameController());
		TaskManager.getInstance().ctrl(0);
		TaskManager.getInstance().ctrl(0);
		player = GameController.getInstance().getPlayer();
	}

	@After
	public void endGame() {
		// TaskManager is a singleton, so clearing it keeps one test's tasks and player out of the
		// next test.
		TaskManager.getInstance().clear();
	}

	private void fall(Apple apple, boolean onThePlayer) {
		apple.init();
		// A hit puts the apple on the player's own dip coordinates. A miss puts it 100 to the side
		// at Apple.MAX_Y, which the tests treat as a fall that never touches the player.
		apple.setPosition(player.getDipx() + (onThePlayer ? 0 : 100), onThePlayer ? player.getDipy() : Apple.MAX_Y);
		// One frame lets the apple check itself against the player.
		apple.ctrl(0);
	}

	/** Goes on from a saved state of score 0 with this much time left. */
	private void loadTimeLeft(final long msec) {
		// Only the time left is overridden; every other value comes from InstanceState's own
		// getters.
		player.loadFrom(new InstanceState() {
			@Override
			public long getRemainsTimeInMsec() {
				return msec;
			}
		});
	}

	@Test
	public void redApplesScoreMoreInARowAndAMissedOneResetsTheRow() {
		fall(new AppleRed(), true);
		fall(new AppleRed(), true);
		fall(new AppleRed(), true);
		// Three hits in a row score 1, 2 and 3, for 6.
		assertEquals(1 + 2 + 3, player.getScore());
		fall(new AppleRed(), false);
		fall(new AppleRed(), true);
		// The missed apple resets the row, so the next hit counts 1 again: 6 + 1 = 7.
		assertEquals(6 + 1, player.getScore());
	}

	@Test
	public void aGameRebuiltAfterItsStateWasSavedGoesOnFromIt() {
		// The 200 ms tolerance allows for wall-clock time passing between the start and the read.
		assertEquals(Player.MAX_TIME_MSEC, player.getRemainsTimeInMsec(), 200);
		loadTimeLeft(8000);
		fall(new AppleRed(), true);
		// The state is saved before the task list is cleared and rebuilt. The new player is
		// expected to carry on with score 1 and about 8000 ms left.
		activity.saveInstanceState(new Bundle());
		TaskManager.getInstance().clear();
		buildGame();
		assertEquals(1, player.getScore());
		assertEquals(8000, player.getRemainsTimeInMsec(), 200);
	}

	@Test
	public void aGreenAppleAddsTheTimeAlreadyPlayedUpToTenSeconds() {
		loadTimeLeft(15000);
		fall(new AppleGreen(), true);
		// With 15000 ms left and a 20000 ms result, the numbers imply 5000 ms played and added
		// back.
		assertEquals(20000, player.getRemainsTimeInMsec(), 200);
		loadTimeLeft(1000);
		fall(new AppleGreen(), true);
		// With 1000 ms left, about 19000 ms have been played, but the bonus stops at 10000: 1000 +
		// 10000 = 11000.
		assertEquals(11000, player.getRemainsTimeInMsec(), 200);
	}

	@Test
	public void aPoisonAppleShrinksThePlayerForFiveSeconds() throws Exception {
		fall(new ApplePoison(), true);
		assertEquals(PlayerState.SMALL, player.getState());
		TaskManager.getInstance().ctrl(0);
		// The sleeps are real, so the shrink is timed by the wall clock. After 4 s the player is
		// still small; after 5.2 s it is normal again.
		Thread.sleep(4000);
		TaskManager.getInstance().ctrl(0);
		assertEquals(PlayerState.SMALL, player.getState());
		Thread.sleep(1200);
		TaskManager.getInstance().ctrl(0);
		assertEquals(PlayerState.NORMAL, player.getState());
	}

	@Test
	public void theRankingKeepsTheBestFiveAndJudgesEachScore() {
		AdvertiseActivity advertise = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
		int[] judged = new int[7];
		int[] scores = {5, 9, 3, 7, 1, 4, 2};
		for (int i = 0; i < scores.length; i++) {
			advertise.startGame();
			// Takes the game intent that startGame launched, so that a result can be answered to
			// it.
			IntentForResult game = shadowOf(advertise).getNextStartedActivityForResult();
			// Answers the game as finished with this score, the way a returning GameActivity
			// would.
			shadowOf(advertise).receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("score", scores[i]));
			// The verdict is read as the drawable resource the result message's background was
			// made from.
			judged[i] = shadowOf(advertise.findViewById(R.id.resultMessage).getBackground()).getCreatedFromResId();
		}
		String ranking = "";
		for (int id : new int[] {R.id.score0, R.id.score1, R.id.score2, R.id.score3, R.id.score4}) {
			ranking += ((TextView) advertise.findViewById(id)).getText() + " ";
		}
		// The seven scores leave 9, 7, 5, 4 and 3 in the five slots; 1 and 2 drop out.
		assertEquals("9 7 5 4 3 ", ranking);
		// The second score, 9, beats the 5 already kept, so it is judged top.
		assertEquals(R.drawable.result_message_top, judged[1]);
		// The third score, 3, enters behind 9 and 5, so it ranks in without being top.
		assertEquals(R.drawable.result_message_rankin, judged[2]);
		// The last score, 2, falls below the five kept (9, 7, 5, 4, 3), so it is judged no good.
		assertEquals(R.drawable.result_message_nogood, judged[6]);
	}
}
