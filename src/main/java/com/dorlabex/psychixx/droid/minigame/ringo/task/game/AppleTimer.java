/*
 * Timer that spawns one apple when it fires and then creates its successor, so apples keep
 * chaining; each timer's delay is fixed at init.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

/** Apple を新しく登場させるタイマー */
public abstract class AppleTimer extends SimpleTimer implements ISimpleTimerListner {

  /** コンストラクタ */
  public AppleTimer() {
    
  }
  
  @Override
  public void init() {
    super.init();
    
    this.setTimeInMsec(calcTimeInMsec());
    
    this.setListener(this);
  }
  
  @Override
  public void onTimer() {
    newApple();

    newAppleTimer();
  }

  protected long calcTimeInMsec() {
    // Default delay is rand(4) plus one, in seconds; rand returning 2 gives 3000 ms.
    return (GameController.getInstance().rand(4) + 1) * 1000;
  }
  
  protected abstract Apple newApple();

  protected abstract AppleTimer newAppleTimer();

}
