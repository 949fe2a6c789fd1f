/*
 * Single callback implemented by Alternater, AppleTimer and HeartAnimation to receive SimpleTimer
 * events.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

/**
 * SimpleTimer のコールバック
 *
 */
public interface ISimpleTimerListner {
  
  public void onTimer();

}
