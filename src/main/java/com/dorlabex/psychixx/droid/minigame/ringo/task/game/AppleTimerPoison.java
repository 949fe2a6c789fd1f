/*
 * Chains poison apples; only the first timer draws its delay from rand(3), and every successor is
 * built as non-first and uses rand(10).
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

public class AppleTimerPoison extends AppleTimer {
  /** 最初の出現の場合 true。待ち時間の幅が短くなる */
  private final boolean isFirstOne;

  public AppleTimerPoison(final boolean isFirstOne) {
    this.isFirstOne = isFirstOne;
  }

  @Override
  protected Apple newApple() {
    return new ApplePoison();
  }

  @Override
  protected AppleTimer newAppleTimer() {
    return new AppleTimerPoison(false);
  }

  @Override
  protected long calcTimeInMsec() {
    int wait = this.isFirstOne ? 3 : 10;
    // rand returning 2 gives 3000 ms in either case.
    return (GameController.getInstance().rand(wait) + 1) * 1000;
  }
}
