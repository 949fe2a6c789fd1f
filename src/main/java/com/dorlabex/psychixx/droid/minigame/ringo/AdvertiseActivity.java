/*
 * Shows the minigame's start screen and, after a round, a result screen with a five-slot
 * best-score list. The list is kept in a private SharedPreferences file named after the class. The
 * start button hands off to MinigameManager, which calls back showProgressBar, hideProgressBar and
 * startGame, and GameActivity then returns the score through onActivityResult. That score is
 * merged into the ranking and shown with a message and player image chosen by judge. Two timers
 * follow: after 2 seconds the finish button is enabled, and 5 seconds later the activity closes
 * itself; the hardware back key is swallowed.
 */
package com.dorlabex.psychixx.droid.minigame.ringo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.MinigameManager;
import com.dorlabex.psychixx.droid.trackings.TrackingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Advertise Activity.
 */
public class AdvertiseActivity extends Activity {

	/** REQCODE_GAME. */
	private static final int REQCODE_GAME = 1234;

	/** ランキングの枠数. */
	private static final int RANKING_SIZE = 5;

	/** スコアがまだ無い場合の値. */
	private static final int RANKING_NOSCORE = -1;

	/** スコア結果がトップの場合の値. */
	private static final int JUDGE_TOP = 0;

	/** スコア結果がランクインの場合の値. */
	private static final int JUDGE_RANKIN = 1;

	/** スコア結果がランク外の場合の値. */
	private static final int JUDGE_NOGOOD = 2;

	/** ランキングのテキストビューID. */
	private static final int[] RANKING_TEXTVIEW_IDS = new int[]{R.id.score0, R.id.score1, R.id.score2, R.id.score3, R.id.score4,};

	/** メッセージ欄の画像. */
	private static final int[] RESULT_IMG_MESSAGES = new int[]{R.drawable.result_message_top, R.drawable.result_message_rankin, R.drawable.result_message_nogood,};

	/** プレイヤー欄の画像. */
	private static final int[] RESULT_IMG_PLAYERS = new int[]{R.drawable.result_ringocLv99, R.drawable.result_ringoc3, R.drawable.result_ringob,};

	/** ハンドラ. */
	private Handler handler = new Handler();

	/** [おわる]の有効化と自動遷移のタイマー. */
	private final Timer timer = new Timer(false);

	/** {@inheritDoc}. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advertise_activity);

		TrackingUtil.inst().onCreate(savedInstanceState, this);
	}

	/** {@inheritDoc}. */
	@Override
	protected void onStart() {
		super.onStart();

		TrackingUtil.inst().onStart(this);
	}

	/** {@inheritDoc}. */
	@Override
	protected void onStop() {
		super.onStop();

		TrackingUtil.inst().onStop(this);
	}

	/** {@inheritDoc}. */
	@Override
	protected void onDestroy() {
		// Cancelling the timer before teardown keeps a pending enable or auto-finish task from
		// running against a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}

	/** {@inheritDoc}. */
	@Override
	protected void onResume() {
		super.onResume();

		TrackingUtil.inst().onResume(this);
	}

	/**
	 * [スタート]を押した時の挙動.
	 * 
	 * @param view
	 *            スタートのView
	 */
	public void onClickStart(final View view) {
		// The manager keeps a reference to this activity until its HTTP task completes.
		MinigameManager.getInstance().startRequest(this);
	}

	/**
	 * [もどる]を押した時の挙動.
	 * 
	 * @param view
	 *            もどるのView
	 */
	public void onClickBack(final View view) {
		finish();
	}

	/**
	 * [おわる]を押した時の挙動.
	 * 
	 * @param view
	 *            おわるのView
	 */
	public void onClickFin(final View view) {
		finish();
	}

	/** {@inheritDoc}. */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent ev) {

		// Back-key presses are consumed and never reach the default handling, so the back key
		// cannot close this activity.
		if (ev.getAction() == KeyEvent.ACTION_DOWN && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// バックキー押下時の処理

			return true;
		}

		return super.dispatchKeyEvent(ev);
	}

	/**
	 * プログレスバーを表示する.
	 * 
	 * @param showIndicator
	 *            インディケータを表示する場合に true
	 */
	public void showProgressBar(final boolean showIndicator) {
		findViewById(R.id.progressBarBg).setVisibility(View.VISIBLE);
		// With false, only the dimmed background is shown; hideProgressBar hides both views either
		// way.
		if (showIndicator) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}
	}

	/** プログレスバーを非表示にする. */
	public void hideProgressBar() {
		findViewById(R.id.progressBarBg).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	}

	/** ゲーム画面を起動させる. */
	public void startGame() {
		final Intent intent = new Intent(this, GameActivity.class);
		// The request code lets onActivityResult tell the game's result apart from any other.
		startActivityForResult(intent, REQCODE_GAME);
	}

	/** {@inheritDoc}. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQCODE_GAME) {
			// The game's result code and data are passed on to whoever started this activity.
			setResult(resultCode, data);
			// A missing score extra counts as 0.
			final int score = data.getIntExtra("score", 0);
			final List<Integer> ranking = saveRankingToSP(score);
			updateResultView(score, ranking);
			// The timer runs its tasks on its own thread, which is why enableFinBtn posts its UI
			// change through the handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					enableFinBtn();
				}
			}, 2000L);
		}
	}

	/**
	 * 判定処理.
	 * 
	 * @param score
	 *            スコア
	 * @param ranking
	 *            ランキング
	 * @return 判定値
	 */
	private int judge(final int score, final List ranking) {
		int result;
		// ranking is sorted high to low and already holds the new score if it made the top five.
		// Example with earlier scores 50,40,30,20,10: a score of 50 is at least the first entry,
		// giving JUDGE_TOP (ties count as top). A score of 30 falls between first and last, giving
		// JUDGE_RANKIN. A score of 5 is cut from the list and is below its last entry 10, giving
		// JUDGE_NOGOOD.
		if (score >= (Integer) ranking.get(0)) {
			result = JUDGE_TOP;
		} else if (score >= (Integer) ranking.get(ranking.size() - 1)) {
			result = JUDGE_RANKIN;
		} else {
			result = JUDGE_NOGOOD;
		}
		return result;
	}

	/**
	 * 結果画面の内容を更新する.
	 * 
	 * @param score
	 *            スコア
	 * @param ranking
	 *            ランキング
	 */
	private void updateResultView(final int score, final List ranking) {
		// 結果画面への切替.
		findViewById(R.id.gameView).setVisibility(View.GONE);
		findViewById(R.id.resultView).setVisibility(View.VISIBLE);

		// SCORE
		((TextView) findViewById(R.id.resultScore)).setText(Integer.toString(score));

		// BEST5
		for (int i = 0; i < RANKING_SIZE; i++) {
			// Slots that still hold RANKING_NOSCORE show a centred dash.
			setRankingScore(i, (Integer) ranking.get(i));
		}

		final int judge = judge(score, ranking);

		// MESSAGE
		final ImageView resultMessage = (ImageView) findViewById(R.id.resultMessage);
		// The judge value, 0 to 2, indexes both image arrays, so their order must match JUDGE_TOP,
		// JUDGE_RANKIN and JUDGE_NOGOOD.
		resultMessage.setBackgroundResource(RESULT_IMG_MESSAGES[judge]);

		// PLAYER
		final ImageView resultPlayer = (ImageView) findViewById(R.id.resultPlayer);
		resultPlayer.setBackgroundResource(RESULT_IMG_PLAYERS[judge]);
	}

	/**
	 * ランキング欄の内容を更新する.
	 * 
	 * @param rank
	 *            順位
	 * @param score
	 *            スコア
	 */
	private void setRankingScore(final int rank, final int score) {
		final TextView scoreText = (TextView) findViewById(RANKING_TEXTVIEW_IDS[rank]);
		if (score == RANKING_NOSCORE) {
			scoreText.setText("-");
			scoreText.setGravity(Gravity.CENTER);
		} else {
			scoreText.setText(Integer.toString(score));
			scoreText.setGravity(Gravity.RIGHT);
		}
	}

	/** 
	 * [終わる]ボタンを有効化させる.<br>
	 * UI thread 外からでもOK.<br>
	 */
	/* default */final void enableFinBtn() {
		// The handler was created on the UI thread along with the activity, so posting to it lets
		// this method be called from the timer thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((Button) findViewById(R.id.resultFin)).setEnabled(true);
			}
		});

		// 自動遷移
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onClickFin(null);
			}
		}, 5000L);
	}

	/**
	 * スコアをランキングに加えて Activity の SharedPreferences に保存する.
	 * 
	 * @param newScore
	 *            スコア
	 * @return ランキング
	 */
	private List saveRankingToSP(final int newScore) {
		final List<Integer> prevRanking = loadRankingFromSP();
		prevRanking.add(newScore);

		// Adding the new score to the five loaded ones gives six entries; sorting and then
		// reversing puts them high to low.
		Collections.sort(prevRanking);
		Collections.reverse(prevRanking);

		// Keeps the top five and drops the sixth, lowest value. Example: stored 50,40,30,20,-1
		// plus 35 becomes 50,40,35,30,20.
		final List<Integer> newRanking = prevRanking.subList(0, RANKING_SIZE);

		final String name = getClass().getSimpleName();
		final SharedPreferences sp = getSharedPreferences(name, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();

		// Clearing first leaves the file holding exactly the keys rank0 to rank4.
		editor.clear(); // 一旦クリア.
		for (int i = 0; i < RANKING_SIZE; i++) {
			editor.putInt("rank" + i, newRanking.get(i));
		}

		editor.commit();

		return newRanking;
	}

	/**
	 * ランキングを Activity の SharedPreferences から読み込む.
	 * 
	 * @return ランキング
	 */
	private List loadRankingFromSP() {
		final String name = getClass().getSimpleName();
		final SharedPreferences sp = getSharedPreferences(name, Context.MODE_PRIVATE);

		final List<Integer> ranking = new ArrayList<Integer>();
		for (int i = 0; i < RANKING_SIZE; i++) {
			// Missing slots read as RANKING_NOSCORE (-1), so a fresh install loads five empty
			// slots and any first score of 0 or more tops the list.
			ranking.add(sp.getInt("rank" + i, RANKING_NOSCORE));
		}
		return ranking;
	}

}
