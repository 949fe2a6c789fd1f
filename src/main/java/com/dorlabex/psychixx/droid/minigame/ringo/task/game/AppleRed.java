/*
 * Red apple: a catch is reported to the player and removes it, and a miss that reaches the ground
 * is also reported before Apple removes it.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;

public class AppleRed extends Apple {
  @Override
  protected int getBmpResourceID() {
    return R.drawable.apple_red;
  }

  @Override
  protected void onCatched(final Player p) {
    p.onCatchRedApple();
    
    TaskManager.getInstance().remove(this);
  }

  @Override
  protected void onHitOnGround() {
    GameController.getInstance().getPlayer().onRedAppleHitOnGround();
  }
}
