/*
 * Picks the player's bitmap and y position from three inputs: the facing direction and SMALL state
 * read from GameController's player, and whether a short happy one-shot is running after a red
 * apple catch. When no one-shot is running, a looping two-frame walk cycle supplies the frame
 * index; it pauses at the screen edges and restarts when the direction flips.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Bitmap;

import com.dorlabex.psychixx.droid.R;

/*
 * 振り向きなどのPlayerアニメーションに特化したアニメーションクラス
 */
public class PlayerAnimater implements AlternaterOneshot.OnFinishListener {

	private static final int ANIM_FRAMES = 2;

	/**
	 * Looping walk cycle; its getNow() indexes the two-element bitmap arrays, so it must stay
	 * below ANIM_FRAMES.
	 */
	private Alternater alter = new Alternater(ANIM_FRAMES, 150);
	private AlternaterOneshot happyAlter;
	private static final long HAPPY_DURATION_MSEC = 150;

	/**
	 * Smaller y is higher on screen, so happy lifts the player 10 dip and small lowers it 20.
	 */
	public static final float Y_DEFAULT = 315f;         // Y座標
	public static final float Y_HAPPY = 305f;           // あーん
	public static final float Y_SMALL = 335f;           // しぼみ
	public static final float Y_HPYSML = 330f;        // あーんS

	private Bitmap[] lefts = new Bitmap[ANIM_FRAMES];	// 左方向
	private Bitmap[] rights = new Bitmap[ANIM_FRAMES];	// 右方向
	
	private Bitmap[] sLefts = new Bitmap[ANIM_FRAMES];	// 縮小時左向き
	private Bitmap[] sRights = new Bitmap[ANIM_FRAMES];	// 縮小時右向き

	private Bitmap[] hLefts = new Bitmap[ANIM_FRAMES];	// あーん
	private Bitmap[] hRights = new Bitmap[ANIM_FRAMES];

	/**
	 * Happy while small reuses the small frames; only the y differs (330 instead of 335).
	 */
	private Bitmap[] hsLefts = sLefts;					// あーんS
	private Bitmap[] hsRights = sRights;

	/*
	 * 縮小時画像、あーん画像等を用意
	 */
	public PlayerAnimater() {

		lefts[0] = Sprite.createBitmap(R.drawable.img_player_1_l);
		lefts[1] = Sprite.createBitmap(R.drawable.img_player_2_l);
		rights[0] = Sprite.createBitmap(R.drawable.img_player_1);
		rights[1] = Sprite.createBitmap(R.drawable.img_player_2);

		sLefts[0] = Sprite.createBitmap(R.drawable.img_player_s1_l);
		sLefts[1] = Sprite.createBitmap(R.drawable.img_player_s2_l);
		sRights[0] = Sprite.createBitmap(R.drawable.img_player_s1);
		sRights[1] = Sprite.createBitmap(R.drawable.img_player_s2);

		hLefts[0] = Sprite.createBitmap(R.drawable.img_player_a1_l);
		hLefts[1] = Sprite.createBitmap(R.drawable.img_player_a2_l);
		hRights[0] = Sprite.createBitmap(R.drawable.img_player_a1);
		hRights[1] = Sprite.createBitmap(R.drawable.img_player_a2);
	}

	private Player getPlayer() {
		return GameController.getInstance().getPlayer();
	}

	private boolean isHappy() {
		return happyAlter != null;
	}

	private boolean isSmall() {
		return getPlayer().getState() == PlayerState.SMALL;
	}

	public Bitmap getBitmap() {

		return isHappy() ?
				(isSmall() ? (getPlayer().isDirectionRight() ? hsRights : hsLefts)[happyAlter.getNow()] :
					(getPlayer().isDirectionRight() ? hRights : hLefts)[happyAlter.getNow()]
				) : (isSmall() ? (getPlayer().isDirectionRight() ? sRights : sLefts)[alter.getNow()] :
					(getPlayer().isDirectionRight() ? rights : lefts)[alter.getNow()]);
	}

	public float getDipy() {

		return isHappy() ? (isSmall() ? Y_HPYSML : Y_HAPPY) : (isSmall() ? Y_SMALL : Y_DEFAULT);
	}

	public void onEdge() {
		alter.pause();
	}

	public void onClickChgDir() {
		alter.restart();
	}

	public void onCatchRedApple() {
		// Cancels any running happy one-shot first, so rapid catches restart the pose instead of
		// stacking.
		onFinish(happyAlter);
		happyAlter = new AlternaterOneshot(ANIM_FRAMES, HAPPY_DURATION_MSEC, this);
	}


	@Override
	public void onFinish(AlternaterOneshot oneshot) {
		// The identity check stops an older one-shot from clearing a newer one; happyAlter
		// becoming null ends the happy pose.
		if (oneshot == happyAlter && happyAlter != null) {
			happyAlter.cancel();
			happyAlter = null;
		}
	}

}
