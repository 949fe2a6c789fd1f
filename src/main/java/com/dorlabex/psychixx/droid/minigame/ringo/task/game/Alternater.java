/*
 * Cycles an index through 0 to n-1, moving one step each time a SimpleTimer of timeInMsec fires
 * and arming a fresh timer after every step, so with n=2 the index reads 0, 1, 0, 1. Pausing drops
 * the timer, and restarting resets the index to 0.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

/**
 * n 通りの値を返し続ける交代にんｙ
 *
 */
public class Alternater implements ISimpleTimerListner {
  protected int n;
  protected int now;
  protected long timeInMsec;
  protected SimpleTimer timer;
  
  /**
   * コンストラクタ
   * @param n
   * @param timeInMsec
   */
  public Alternater(final int n, final long timeInMsec) {
    this.n = n;
    this.timeInMsec = timeInMsec;
    setTimer();
  }
  
  public boolean isPaused() {
    return timer == null;
  }
  
  /** 一時停止 */
  public void pause() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
  
  /** 再開 */
  public void restart() {
    if (isPaused()) {
      now = 0;
      setTimer();
    }
  }
  
  @Override
  public void onTimer() {
    if (!isPaused()) {
      alternate();
    }
  }
  
  protected void alternate() {
    // n must be positive; with zero the modulo throws at the first step.
    now = (++now) % n;
    setTimer();
  }

  
  protected void setTimer() {
    timer = new SimpleTimer();
    timer.setListener(this);
    timer.setTimeInMsec(timeInMsec);
  }
  
  /**
   * @return now
   */
  public int getNow() {
    return now;
  }
}
