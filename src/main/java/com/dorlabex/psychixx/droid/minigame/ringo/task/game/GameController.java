/*
 * Central task that sets up a round. Its init publishes the singleton, registers graphics, input,
 * player and background as tasks, and sets the player's facing. It then starts the red, green and
 * poison apple timers and drops a first slow red apple. Apples and timers reach the player and the
 * random helpers through getInstance, which is null before init and after dest.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Canvas;

import com.dorlabex.psychixx.droid.minigame.ringo.GameActivity;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.BitmapCache;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.GraphicManager;
import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask;
import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask.Priority;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;
import com.dorlabex.psychixx.droid.misc.MiscUtil;

/**
 * ゲーム全体を制御するタスク
 * 
 */
public class GameController implements ITask {
  /** インスタンス。init から、instance = this; する */
  private static GameController instance;

  /** インスタンスを取得 */
  public static GameController getInstance() {
    return instance;
  }

  /** コンストラクタ */
  public GameController() {

  }

  /** 乱数を使う */
  public int rand(final int max) {
    return MiscUtil.rand(max);
  }

  /** 前回のXと同じにならないｘ */
  private int lastXIndex = -1;

  /** Apple X 座標決定 */
  public int generateRandomXIndex() {
    int n;
    for (;;) {
      // Redraws until the lane differs from the previous one; the first call accepts any value
      // since lastXIndex starts at -1, and after lane 1 only a different value is kept.
      n = this.rand(3);
      if (n != this.lastXIndex) {
        break;
      }
    }
    this.lastXIndex = n;

    return n;
  }

  /** ゲーム終了時に呼び出す */
  public void finishGame() {
    final GameActivity activity = GameActivity.getInstance();
    if (activity != null) {
      // アクティビティにコールバック
      activity.finishGame(player.getScore());
    }
  }
  
  /** プレイヤーの向きを初期化 */
  private void initDirection() {
    final GameActivity activity = GameActivity.getInstance();
    if (activity != null) {
      final boolean direction = activity.isDefaultDirectionRight();
      player.setDirectionRight(direction);
    }
  }

  @Override
  public void init() {
    // Set first, since the apples and timers created below call getInstance.
    instance = this;

    TaskManager.getInstance().add(GraphicManager.getInstance(), Priority.VERY_LOW);

    TaskManager.getInstance().add(input, Priority.VERY_HIGH);

    TaskManager.getInstance().add(player, Priority.HIGH);

    TaskManager.getInstance().add(new Background());

    this.initDirection();
    
    new AppleTimerRed();
    new AppleTimerGreen();
    new AppleTimerPoison(true);

    // 最初の1個目の赤リンゴ
    new AppleRedFirstOne();
  }

  @Override
  public void ctrl(final float elapsed) {

  }

  @Override
  public void disp(final Canvas canvas) {

  }

  @Override
  public void dest() {
    // Clears the shared bitmap cache when this task ends.
    BitmapCache.getInstance().clear();
    instance = null;
  }

  
  /** タスクに登録されている入力インスタンス */
  private final Input input = new Input();

  /** Input の取得 */
  public Input getInput() {
    return this.input;
  }
  

  /** タスクに登録されているプレイヤーインスタンス */
  private final Player player = new Player();

  /** Player の取得 */
  public Player getPlayer() {
    return player;
  }
}
