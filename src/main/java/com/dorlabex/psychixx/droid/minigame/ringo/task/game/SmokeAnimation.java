/*
 * Smoke puff that registers itself as a task, stays on the player's position and fades over a
 * 45-frame one-shot before removing itself.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Paint;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;

/*
 * smoke animation
 */
public class SmokeAnimation extends Sprite implements AlternaterOneshot.OnFinishListener {

	@Override
	protected int getBmpResourceID() {
		return R.drawable.img_smoke;
	}

	private static final float ALPHA_DEFAULT = 0.9f;
	private static final float ALPHA_TICK = 0.02f;
	private static final int N = 45;

	@Override
	protected Paint getPaint() {
		Paint paint = new Paint();
		// Alpha falls 0.02 per frame: 0.9 * 256 gives 230 at frame 0, and frame 44 gives 5.
		paint.setAlpha((int)((ALPHA_DEFAULT - ALPHA_TICK * oneshot.getNow()) * 256f));

		return paint;
	}

	private final AlternaterOneshot oneshot = new AlternaterOneshot(N, 30, this);

	public SmokeAnimation() {
		TaskManager.getInstance().add(this);
	}

	@Override
	public void onFinish(AlternaterOneshot oneshot) {
		TaskManager.getInstance().remove(this);
	}

	/**
	 * Tracking the player here makes the inherited velocity movement irrelevant.
	 */
	@Override
	public float getDipx() {
		return GameController.getInstance().getPlayer().getDipx();
	}

	@Override
	public float getDipy() {
		return GameController.getInstance().getPlayer().getDipy();
	}
}
