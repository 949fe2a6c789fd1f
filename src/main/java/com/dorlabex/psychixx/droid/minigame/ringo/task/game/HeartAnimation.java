/*
 * Short-lived sprite that follows the player and shows a heart bitmap chosen by the player's
 * state, plus a combo caption above the player's bitmap. It registers itself on construction and
 * removes itself when a 900 ms timer fires. The caption's size and area scale with the state's
 * scale factor.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.GraphicManager;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.IGraphic.Priority;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;
import com.dorlabex.psychixx.droid.misc.DisplayManager;
import com.dorlabex.psychixx.droid.misc.MiscUtil;

/**
 * ハートが飛ぶ表示
 * 
 */
public class HeartAnimation extends Sprite implements ISimpleTimerListner {

  /**
   * コンストラクタ
   */
  public HeartAnimation() {
    TaskManager.getInstance().add(this);
  }

  @Override
  public void init() {
    super.init();

    // The timer is not kept, so the animation cannot be cut short from here.
    final SimpleTimer timer = new SimpleTimer();
    timer.setListener(this);
    timer.setTimeInMsec(900);
  }

  @Override
  public void disp(final Canvas canvas) {
    super.disp(canvas);

    final float scale = this.getPlayer().getState().getScale();
    final float w = this.getPlayer().getBmp().getWidth();
    final float h = this.getPlayer().getBmp().getHeight();

    final float cx = DisplayManager.getInstance().dip2Px(this.getPlayer().getDipx());
    final float y2 = DisplayManager.getInstance().dip2Px(this.getPlayer().getDipy());
    // Half the bitmap height above the player's position; the caption area spans the bitmap's
    // width and 30*scale dip above it.
    final float y1 = y2 - h / 2;

    final RectF textArea = new RectF(cx - w / 2, y1 - DisplayManager.getInstance().dip2Px(30 * scale), cx + w / 2, y1);

    final Paint p = new Paint();

    final float textSize = DisplayManager.getInstance().dip2Px(20 * scale);
    p.setTextAlign(Align.CENTER);
    p.setTextSize(textSize);
    // Opaque blue text with a half-transparent black shadow.
    p.setColor(0xFF0000FF);
    p.setShadowLayer(1, 1, 1, 0x88000000);

    this.drawTextVerticalCenter(Priority.VERY_HIGH, this.getText(), textArea, p);
  }
  
  /**
   * @return 表示する文字列
   */
  private String getText() {
    String text = "1" + MiscUtil._S(R.string.HUD_Kill2);
    final int n = this.getPlayer().getCntRenzoku();
    // A count of 1 shows just "1" and the string; a count of 3 adds " x 3".
    if (n != 1) {
      text += " x " + n;
    }
    return text;
  }
  
  private void drawTextVerticalCenter(final Priority z, final String text, final RectF textArea, final Paint p) 
  {
    final Rect bounds = new Rect();
    p.getTextBounds(text, 0, text.length(), bounds);
    
    final float x = textArea.centerX();
    // Places the baseline so the measured text height sits centered: an area 60 px tall with 28 px
    // text puts the baseline 16 px above the bottom.
    final float y = textArea.bottom - (textArea.height() - bounds.height())/2;

    GraphicManager.getInstance().drawText(z, text, x, y, p);
  }
  
  /**
   * @return プレイヤー
   */
  private Player getPlayer() {
    return GameController.getInstance().getPlayer();
  }

  @Override
  public float getDipx() {
    return getPlayer().getDipx();
  }

  @Override
  public float getDipy() {
    return getPlayer().getDipy();
  }

  @Override
  public void onTimer() {
    TaskManager.getInstance().remove(this);
  }

  @Override
  protected int getBmpResourceID() {
    return getPlayer().getState().getHeartResouceID();
  }
}
