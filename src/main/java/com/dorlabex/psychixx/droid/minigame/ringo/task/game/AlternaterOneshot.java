/*
 * Alternater variant that stops at the last value: with n=3 it shows 0, 1, 2, and on the following
 * tick it reports onFinish instead of wrapping or arming another timer.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

/**
 * n 通りの値を返し続け、その後 Finish を呼び出す交代にんｙ
 *
 */
public class AlternaterOneshot extends Alternater {
  /**
   * コンストラクタ
   * @param n
   * @param timeInMsec
   */
  public AlternaterOneshot(final int n, final long timeInMsec, final OnFinishListener listener) {
    super(n, timeInMsec);
    this.listener = listener;
  }
  
  @Override
  protected void alternate() {
    if (now == n-1) {
      if (listener != null) {
        listener.onFinish(this);
      }
    
    } else {
      super.alternate();
    }
  }
  
  private OnFinishListener listener;
  
  /** AlternaterOneShot が値を出し尽くしたときのコールバック */
  public static interface OnFinishListener {
    public void onFinish(AlternaterOneshot alternater);
  }

  /**
   * Clears the listener as well as the timer, so no finish is reported afterwards.
   */
  public void cancel() {
    this.pause();
    this.listener = null;
  }
}
