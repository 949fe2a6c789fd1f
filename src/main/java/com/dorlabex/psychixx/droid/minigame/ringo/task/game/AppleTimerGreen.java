/*
 * Chains green apples with a delay of rand(3) plus nine seconds, so rand returning 0 gives 9000
 * ms.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

public class AppleTimerGreen extends AppleTimer {
  
  @Override
  protected Apple newApple() {
    return new AppleGreen();
  }

  @Override
  protected AppleTimer newAppleTimer() {
    return new AppleTimerGreen();
  }

  @Override
  protected long calcTimeInMsec() {
    return (GameController.getInstance().rand(3) + 9) * 1000;
  }
}
