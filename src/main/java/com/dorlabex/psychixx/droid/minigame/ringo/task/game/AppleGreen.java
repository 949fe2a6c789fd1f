/*
 * Green apple that reports its catch to the player and removes itself, drawing a blinking text
 * label above itself while it falls.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.GraphicManager;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.IGraphic.Priority;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;
import com.dorlabex.psychixx.droid.misc.DisplayManager;
import com.dorlabex.psychixx.droid.misc.MiscUtil;

public class AppleGreen extends Apple {
  private static final String labelStr = MiscUtil._S(R.string.Apple_Renzoku);
  /**
   * The paint is static, so every green apple shares one; it is set up once at class load and
   * needs DisplayManager available by then.
   */
  private static final Paint labelPaint = new Paint();
  static {
    labelPaint.setColor(Color.RED);
    labelPaint.setTextSize(DisplayManager.getInstance().dip2Px(14));
    labelPaint.setTextAlign(Align.CENTER);
    labelPaint.setShadowLayer(2, 2, 2, Color.YELLOW);
  }
  /**
   * Two values switching every 300 ms; the label shows while the index is 1, so it is visible for
   * 300 ms and hidden for 300 ms.
   */
  private Alternater labelAlter = new Alternater(2, 300);
  
  @Override
  protected int getBmpResourceID() {
    return R.drawable.apple_green;
  }

  @Override
  protected void onCatched(final Player p) {
    p.onCatchGreenApple();
    
    TaskManager.getInstance().remove(this);
  }
  
  @Override
  public void disp(final Canvas canvas) {
    super.disp(canvas);

    if (labelAlter.getNow() != 0) {
      final float x = DisplayManager.getInstance().dip2Px(this.getDipx());
      // The label sits 25 dip above the apple's position, converted to pixels.
      final float y = DisplayManager.getInstance().dip2Px(this.getDipy()-25);
      
      GraphicManager.getInstance().drawText(Priority.MID, labelStr, x, y, labelPaint);
    }
  }
}
