/*
 * Poison apple whose catch is passed to the player and removes it, except while the player is
 * SMALL.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;

/**
 * 毒リンゴ
 *
 */
public class ApplePoison extends Apple {
  @Override
  protected int getBmpResourceID() {
    return R.drawable.apple_poison;
  }

  @Override
  protected void onCatched(final Player p) {
    // An ignored catch leaves the apple falling, so it can still reach the ground.
    if (p.getState() == PlayerState.SMALL) {
      return;
    }
    
    p.onCatchPoisonApple();
    
    TaskManager.getInstance().remove(this);
  }
  
  /**
   * Halves the base 20 dip box to 10 dip in each direction.
   */
  @Override
  public double getCollisionWidthInDIP() {
    // 毒リンゴは小さめにして判定する
    return super.getCollisionWidthInDIP() / 2;
  }

  @Override
  public double getCollisionHeightInDIP() {
    // 毒リンゴは小さめにして判定する
    return super.getCollisionHeightInDIP() / 2;
  }
}
