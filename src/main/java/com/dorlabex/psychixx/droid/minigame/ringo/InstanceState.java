package com.dorlabex.psychixx.droid.minigame.ringo;

import com.dorlabex.psychixx.droid.minigame.ringo.task.game.Player;

/**
 * ゲームを作り直したときに引き継ぐ状態. 新しいゲームはスコア 0、残り時間 MAX_TIME_MSEC から始まる.
 */
public class InstanceState {

	/** スコア. */
	private int score = 0;

	/** 残り時間. */
	private long remainsTimeInMsec = Player.MAX_TIME_MSEC;

	/**
	 * プレイヤーの状態を保存する.
	 * @param player プレイヤー
	 */
	public void saveFrom(final Player player) {
		score = player.getScore();
		remainsTimeInMsec = player.getRemainsTimeInMsec();
	}

	public int getScore() {
		return score;
	}

	public long getRemainsTimeInMsec() {
		return remainsTimeInMsec;
	}
}
