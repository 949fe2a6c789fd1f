/*
 * Chains red apples using AppleTimer's default delay; each firing builds the next red timer.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

public class AppleTimerRed extends AppleTimer {
  
  @Override
  protected Apple newApple() {
    return new AppleRed();
  }

  @Override
  protected AppleTimer newAppleTimer() {
    return new AppleTimerRed();
  }
}
