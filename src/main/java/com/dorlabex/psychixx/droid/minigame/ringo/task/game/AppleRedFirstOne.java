/*
 * Opening red apple that falls at the player's first-one speed and draws its x offset from
 * rand(90) instead of rand(80).
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

/**
 * 1個目の赤リンゴ。
 * 落下スピードが遅いリンゴが落ちてくる。
 *
 */
public class AppleRedFirstOne extends AppleRed {

  @Override
  protected float calcFallSpeed() {
    return GameController.getInstance().getPlayer().calcFallSpeedForFirstOne();
  }
  
  @Override
  protected float calcPositionX() {
    return (float)GameController.getInstance().generateRandomXIndex() * 90
        + 20
        + GameController.getInstance().rand(9*10);
  }
}
