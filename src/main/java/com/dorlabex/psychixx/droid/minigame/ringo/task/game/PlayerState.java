/*
 * Player modes with their walking speed, sprite scale and heart icon; NORMAL speeds up slightly
 * with the streak, and both switch to the three-heart icon once the streak reaches 3.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import com.dorlabex.psychixx.droid.R;

/*
 * プレイヤーの状態を管理するenum
 */
public enum PlayerState {

	NORMAL {
		@Override
		public float getVx() {
			// (250 + 0.2 × streak) / 3: about 83.3 at streak 0 and 84 at streak 10.
			return (200 + 50 + 0.2f * getPlayer().getCntRenzoku()) / 3;
		}

		@Override
		public float getScale() {
			return 1;
		}

		@Override
		public int getHeartResouceID() {
			return getPlayer().getCntRenzoku() >= 3 ?
					R.drawable.img_hud_heart_3 :
					R.drawable.img_hud_heart_1;
		}

	},
	SMALL {

		@Override
		public float getVx() {
			return 50;
		}

		@Override
		public float getScale() {
			return 0.6f;
		}

		@Override
		public int getHeartResouceID() {
			return getPlayer().getCntRenzoku() >= 3 ?
					R.drawable.img_hud_heart_s3 :
					R.drawable.img_hud_heart_s1;
		}

	},

	;

	private static Player getPlayer() {
		return GameController.getInstance().getPlayer();
	}

	public abstract float getVx();
	public abstract float getScale();
	public abstract int getHeartResouceID();

}
