/*
 * Task that buffers change-direction clicks and hands them to the player on the next ctrl frame,
 * so several clicks between frames collapse into one call.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Canvas;

import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask;

/**
 * 入力を受け付けるタスク
 *
 */
public class Input implements ITask {
  private static final Input instance = new Input();
  
  public static Input getInstance() {
    return instance;
  }

  public Input() {
    
  }
  
  public void onClickChgDir() {
    this.isChgDirClicked = true;
  }
  
  private boolean isChgDirClicked;
  
  @Override
  public void init() {
    this.isChgDirClicked = false;
  }
  
  @Override
  public void ctrl(final float elapsed) {
    if (this.isChgDirClicked) {
      GameController.getInstance().getPlayer().onClickChgDir();
    }
    // Cleared every frame so that a click is applied exactly once.
    this.isChgDirClicked = false;
  }
  
  @Override
  public void disp(final Canvas canvas) {
    
  }
  
  @Override
  public void dest() {
    
  }
}
