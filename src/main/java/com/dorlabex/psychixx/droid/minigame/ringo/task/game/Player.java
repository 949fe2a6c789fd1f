/*
 * Models the walking player of the apple game: it moves left or right at the speed of its
 * PlayerState, stops at the edges, and keeps score, catch streak, green apple count and a
 * wall-clock deadline. Each frame Sprite.ctrl moves it, then ctrl clamps x and ends the game after
 * the deadline, and disp draws the sprite with a time bar and point text. The onCatch methods
 * change score, time and state, and PlayerAnimater supplies the bitmap and y from that state.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.GameActivity;
import com.dorlabex.psychixx.droid.minigame.ringo.InstanceState;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.GraphicManager;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.IGraphic.Priority;
import com.dorlabex.psychixx.droid.misc.DisplayManager;

import java.util.Locale;

/*
 * プレイヤー
 */
public class Player extends Sprite {

	public static final float DEFAULT_X = 160;
	public static final int POINT_PER_APPLE = 1;

	/**
	 * Walking limits in dip; ctrl clamps x into them every frame.
	 */
	private static final float MIN_X = 42;
	private static final float MAX_X = 278;

	/**
	 * Full game time; it is also the full width of the time bar and the ceiling for green apple
	 * extensions.
	 */
	public static final long MAX_TIME_MSEC = 20 * 1000;

	private static final long TIME_EXTEND_MEC = 10 * 1000;

	private int score;
	/**
	 * Consecutive red apple catches; reset when a red apple hits the ground.
	 */
	private int cntRenzoku;

	private int cntGreenApple;
	private long finishTimeInMsec;

	private Bitmap timebar = createBitmap(R.drawable.img_selector_time);
	private boolean isDirectionRight;

	private static final long SMALL_DURATION_MSEC = 5 * 1000;
	PlayerState state = PlayerState.NORMAL;
	/**
	 * Latest shrink timer, kept so a later poison apple can cancel it.
	 */
	private SimpleTimer smallTimer;

	private PlayerAnimater animater = new PlayerAnimater();

	@Override
	public Bitmap getBmp() {
		return animater.getBitmap();
	}

	@Override
	protected int getBmpResourceID() {
		// Player overrides getBmp, so Sprite's lookup by this ID is not used for it.
		throw new RuntimeException();
	}

	@Override
	public float getDipy() {
		// y follows the animation state, so the y stored by setPosition is not used.
		return animater.getDipy();
	}

	@Override
	public float getVx() {
		return (isDirectionRight ? +1 : -1) * state.getVx();
	}

	public void init() {
		setPosition(DEFAULT_X, getDipy());

		loadFrom(GameActivity.getInstance().getInstanceState());
	}

	public void loadFrom(InstanceState state) {
		score = state.getScore();
		finishTimeInMsec = System.currentTimeMillis() + state.getRemainsTimeInMsec();
	}

	enum Level {
		EASY,
		HARD,
	}

	/**
	 * Fixed at HARD; only its ordinal (EASY 0, HARD 1) enters the fall speed formulas.
	 */
	private Level level = Level.HARD;

	@Override
	public void ctrl(float dt) {
		super.ctrl(dt);

		// 画面端で止まる
		float x = clampf(getDipx(), MIN_X, MAX_X);
		setPosition(x, getDipy());
		// The walk cycle pauses here until onClickChgDir restarts it.
		if (x == MIN_X || x == MAX_X) {
			animater.onEdge();
		}

		if (System.currentTimeMillis() > finishTimeInMsec) {
			GameController.getInstance().finishGame();
		}
	}

	@Override
	public void disp(Canvas canvas) {
		super.disp(canvas);

		dispTime(canvas);

		dispPoint(canvas);
	}

	private void dispTime(Canvas canvas) {

		// プログレスバー描画
		float w = timebar.getWidth();
		float h = timebar.getHeight();

		Rect src = new Rect(0, 0, (int) w, (int) h);
		// The full bitmap is squeezed to the remaining share of time, e.g. 5000 of 20000 ms draws
		// it at a quarter width.
		float w2 = w * (getRemainsTimeInMsec() / (float) MAX_TIME_MSEC);
		float x = DisplayManager.getInstance().dip2Px(7);
		float y = DisplayManager.getInstance().dip2Px(6);
		RectF dst = new RectF(x, y, x + w2, y + h);
		GraphicManager.getInstance().drawBitmap(Priority.VERY_HIGH, timebar, src, dst, null);

		// テキスト描画
		float sz = DisplayManager.getInstance().dip2Px(18);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(sz);
		p.setTextAlign(Align.LEFT);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setShadowLayer(1.0f, 1.0f, 1.0f, 0x88000000);
		String str = "Time : " + getRemainsTimeString() + " sec.";
		Rect cb = new Rect();
		p.getTextBounds(str, 0, str.length(), cb);
		float tx = DisplayManager.getInstance().dip2Px(1) + x;
		// Baseline that centres the text's bound height inside the bar.
		float ty = (y + h) - (h - cb.height()) / 2.0f;
		GraphicManager.getInstance().drawText(Priority.EXTREMERY_HIGH, str, tx, ty, p);

	}

	private void dispPoint(Canvas canvas) {

		{
			float sz = DisplayManager.getInstance().dip2Px(24);
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setTextSize(sz);
			p.setTextAlign(Align.LEFT);
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setShadowLayer(1.0f, 1.0f, 1.0f, 0x88000000);
			String str = "Point : " + score;
			Rect cb = new Rect();
			p.getTextBounds(str, 0, str.length(), cb);
			float top = DisplayManager.getInstance().dip2Px(31);
			float x = DisplayManager.getInstance().dip2Px(173);
			float y = top + DisplayManager.getInstance().dip2Px(7) - (top - cb.height()) / 2.0f;
			GraphicManager.getInstance().drawText(Priority.EXTREMERY_HIGH, str, x, y, p);
		}
	}

	private String getRemainsTimeString() {
		float s = ((float) getRemainsTimeInMsec()) / 1000;

		// 小数点丸め
		String text = String.format(Locale.US, "%.1f", s);
		return text;
	}

	public long getRemainsTimeInMsec() {
		long msec = finishTimeInMsec - System.currentTimeMillis();
		// After the deadline this yields 0, so the bar and text never go negative.
		if (msec >= 0) {
			return msec;
		} else {
			return 0;
		}
	}

	/*
	 * タッチイベントコントロール処理
	 */
	public void onClickChgDir() {
		isDirectionRight = !isDirectionRight;
		animater.onClickChgDir();
	}

	public boolean isDirectionRight() {
		return isDirectionRight;
	}

	protected float calcFallSpeed() {
		final float k1 = 1.5f;
		final float k2 = 0.2f;
		final float k3 = 0.1f;

		// HARD with 2 green apples and a streak of 5: (1 + 1.5 + 0.4 + 0.5) * 100 = 340.
		return (1 + k1 * level.ordinal() + k2 * cntGreenApple + k3 * cntRenzoku) * 100;
	}

	protected float calcFallSpeedForFirstOne() {
		final float k1 = 1.2f;

		return (1 + k1 * level.ordinal()) * 100;
	}

	public void onCatchRedApple() {
		// The k-th apple of a streak scores k (third catch: cntRenzoku 2, adds 3), so n straight
		// catches total n(n+1)/2.
		score += POINT_PER_APPLE + cntRenzoku * POINT_PER_APPLE;
		cntRenzoku++;
		new HeartAnimation();
		animater.onCatchRedApple();
	}

	public void onCatchGreenApple() {
		long elapsedTimeInMsec = MAX_TIME_MSEC - getRemainsTimeInMsec();
		// While time remains, the new remaining time is min(remaining + 10000, MAX_TIME_MSEC):
		// 4000 ms left becomes 14000, and 15000 becomes 20000.
		long extendTimeInMsec = Math.min(TIME_EXTEND_MEC, elapsedTimeInMsec);
		finishTimeInMsec += extendTimeInMsec;
		cntGreenApple++;
	}

	public void onCatchPoisonApple() {
		new SmokeAnimation();
		state = PlayerState.SMALL;

		// 前の毒りんごのタイマーは止める (縮小は最後の毒りんごから SMALL_DURATION_MSEC)
		if (smallTimer != null) {
			smallTimer.cancel();
		}
		SimpleTimer timer = new SimpleTimer();
		smallTimer = timer;
		timer.setListener(new ISimpleTimerListner() {
			public void onTimer() {
				state = PlayerState.NORMAL;
			}
		});
		timer.setTimeInMsec(SMALL_DURATION_MSEC);
	}

	public void onRedAppleHitOnGround() {
		// This lowers the next red apple's points, the fall speed and the NORMAL walking speed.
		cntRenzoku = 0;
	}

	public static float clampf(float f, float min, float max) {
		float ret = f;
		if (ret < min) {
			ret = min;
		} else if (ret > max) {
			ret = max;
		}
		return ret;
	}

	public static int clampi(int i, int min, int max) {
		int ret = i;
		if (ret < min) {
			ret = min;
		} else if (ret > max) {
			ret = max;
		}
		return ret;
	}

	public PlayerState getState() {
		return state;
	}
	
	public void setDirectionRight(boolean tf) {
		isDirectionRight = tf;
	}

	public int getCntRenzoku() {
		return cntRenzoku;
	}

	public int getScore() {
		return score;
	}

}
