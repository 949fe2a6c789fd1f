/*
 * Full-stage backdrop sprite drawn at the lowest priority, behind everything else.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.IGraphic.Priority;

/**
 * 背景表示
 *
 */
public class Background extends Sprite {
  /** 背景 X */
  public static final float STAGE_WIDTH_DIP = 320;

  /** 背景 Y */
  public static final float STAGE_HEIGHT_DIP = 412;
  
  @Override
  protected int getBmpResourceID() {
    return R.drawable.bg;
  }

  @Override
  public void init() {
    super.init();
    
    // Half of each stage dimension, the middle of the 320 by 412 dip stage.
    this.setPosition(160, 206);
  }
  
  @Override
  protected Priority getPriority() {
    return Priority.VERY_LOW;
  }
}
