/*
 * Base for falling apples. Each one registers itself as a task when constructed and starts at the
 * top, with an x from calcPositionX and a downward speed from the player. Every frame it checks
 * for a catch before checking the ground. Subclasses decide what a catch does and must remove
 * themselves, while reaching the ground removes the apple here.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;

/**
 * Apple 基底クラス
 *
 */
public abstract class Apple extends Sprite {
  /** 地面のY */
  public static final float MAX_Y = 360;
  
  /**
   * コンストラクタ
   */
  public Apple() {
    TaskManager.getInstance().add(this);
  }
  
  @Override
  public void init() {
    final float vy = calcFallSpeed();
    this.setPosition(calcPositionX(), 0);
    this.setVelocity(0, vy);
  }
  
  @Override
  public void ctrl(final float elapsed) {
    super.ctrl(elapsed);
    
    final Player p = GameController.getInstance().getPlayer();
    
    // A catch wins over landing when both hold in the same frame.
    if (GameController.getInstance().getPlayer().getCollision().intersect(this.getCollision())) {
      // キャッチした
      this.onCatched(p);
      
    } else if (this.getDipy() >= MAX_Y) {
      // 地面に到達した
      this.onHitOnGround();
      
      TaskManager.getInstance().remove(this);
    }
  }
  
  /**
   * この apple を捕まえたとき
   * @param p
   */
  protected abstract void onCatched(Player p);
  
  /**
   * この apple が地面にぶつかって消えたとき
   */
  protected void onHitOnGround() { }
  
  protected float calcFallSpeed() {
    return GameController.getInstance().getPlayer().calcFallSpeed();
  }
  
  protected float calcPositionX() {
    // Lane from generateRandomXIndex times 90, plus 20, plus a random offset; lane 2 gives 200
    // plus rand(80).
    return (float)GameController.getInstance().generateRandomXIndex() * 90
        + 20
        + GameController.getInstance().rand(10*8);
  }
  
  @Override
  public double getCollisionWidthInDIP() {
    return 20;
  }

  @Override
  public double getCollisionHeightInDIP() {
    return 20;
  }
}
