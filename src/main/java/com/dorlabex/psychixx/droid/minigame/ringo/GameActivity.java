/*
 * Hosts one round of the minigame and links the on-screen direction button and the end of the
 * round to the running GameController and to the MySurfaceView in the layout. A static reference
 * to the current instance lets game code reach the activity. The starting direction is picked at
 * random when the activity is created. finishGame stops the game thread, puts the score under the
 * extra key score with RESULT_OK and closes, which is what AdvertiseActivity reads in
 * onActivityResult.
 */
package com.dorlabex.psychixx.droid.minigame.ringo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.GameController;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.Input;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;
import com.dorlabex.psychixx.droid.trackings.TrackingUtil;

/**
 * GameActivity.
 */
public class GameActivity extends Activity {

	/**
	 * インスタンス.
	 */
	private static GameActivity instance;

	/** 初期状態での向きが右か. */
	private boolean isDefaultDirectionRight;

	/** instanceState. */
	private final InstanceState instanceState = new InstanceState();

	/**
	 * インスタンス取得.
	 * @return インスタンス.
	 */
	public static GameActivity getInstance() {
		return instance;
	}

	/** {@inheritDoc}. */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		final GameController gameController = GameController.getInstance();
		if (gameController != null) {
			// The player's state is copied into the in-memory instanceState field, not into
			// outState, and nothing is copied while no controller exists.
			instanceState.saveFrom(gameController.getPlayer());
		}
	}

	/** {@inheritDoc}. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		instance = this;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_activity);

		// True when MiscUtil.rand(2) returns 0. The direction button's first image is chosen from
		// the opposite of this direction.
		this.isDefaultDirectionRight = ((MiscUtil.rand(2) == 0) ? true : false);
		setBGForChgDirBtn(!isDefaultDirectionRight());

		TrackingUtil.inst().onCreate(savedInstanceState, this);
	}

	/** {@inheritDoc}. */
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this activity, so a newer
		// instance that has already registered is not lost.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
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
	protected void onResume() {
		super.onResume();
		TrackingUtil.inst().onResume(this);
	}

	/**
	 * 向きを変えるボタン.
	 * @param view Viewのこと.
	 */
	public void onClickChgDir(final View view) {
		final GameController controller = GameController.getInstance();
		if (controller != null) {
			final Input input = controller.getInput();
			if (input != null) {
				input.onClickChgDir();

				// The button image follows the player's direction once the controller's input has
				// applied the change.
				setBGForChgDirBtn(controller.getPlayer().isDirectionRight());
			}
		}
	}

	/**
	 * 背景変更.
	 * @param isDirectionRight 真偽
	 */
	public void setBGForChgDirBtn(final boolean isDirectionRight) {
		final int resId = (isDirectionRight) //
		? R.drawable.game_btn_ringoc_r
		: R.drawable.game_btn_ringoc_l;
		findViewById(R.id.chgDirBtn).setBackgroundResource(resId);
	}

	/**
	 * MySurfaceView を取得する.
	 * @return MySurfaceView
	 */
	public MySurfaceView getMySurfaceView() {
		return (MySurfaceView) findViewById(R.id.mySurfaceView);
	}

	/** {@inheritDoc}. */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent ev) {

		// Consuming back-key presses means the back key cannot close the game mid-round.
		if (ev.getAction() == KeyEvent.ACTION_DOWN && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			return true;// デフォルトのバックキーの動作をキャンセル
		}

		return super.dispatchKeyEvent(ev);
	}

	/**
	 * @return the isDefaultDirectionRight
	 */
	public boolean isDefaultDirectionRight() {
		return isDefaultDirectionRight;
	}

	/**
	 * ゲームを完全に終了させ、スコアは呼び出し元のアクティビティに送信する.
	 * @param score スコア.
	 */
	public void finishGame(final int score) {

		Log.v("finishGame", "score = " + score);

		// 一旦gameスレッドを終了.
		getMySurfaceView().finishGame();

		// The score travels under the key score, which AdvertiseActivity reads with a default of
		// 0.
		final Intent intent = new Intent();
		final Bundle extras = new Bundle();
		extras.putInt("score", score);
		intent.putExtras(extras);
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	/**
	 * @return the instanceState.
	 */
	public InstanceState getInstanceState() {
		return instanceState;
	}
}
