package com.dorlabex.psychixx.droid.minigame.ringo.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * フレーム中に溜めた描画命令を、disp で優先度順に描画するタスク
 *
 */
public class GraphicManager implements ITask {
  private static final GraphicManager instance = new GraphicManager();

  public static GraphicManager getInstance() {
    return instance;
  }

  /** このフレームの描画命令 */
  private final List<Graphic> graphics = new ArrayList<Graphic>();

  public void drawText(final Priority z, final String text, final float x, final float y, final Paint paint) {
    graphics.add(new Graphic(z) {
      @Override
      void draw(final Canvas canvas) {
        canvas.drawText(text, x, y, paint);
      }
    });
  }

  public void drawBitmap(final Priority z, final Bitmap bitmap, final float left, final float top, final Paint paint) {
    graphics.add(new Graphic(z) {
      @Override
      void draw(final Canvas canvas) {
        canvas.drawBitmap(bitmap, left, top, paint);
      }
    });
  }

  public void drawBitmap(final Priority z, final Bitmap bitmap, final Rect src, final RectF dst, final Paint paint) {
    graphics.add(new Graphic(z) {
      @Override
      void draw(final Canvas canvas) {
        canvas.drawBitmap(bitmap, src, dst, paint);
      }
    });
  }

  /** 優先度を持つ描画命令 */
  private abstract static class Graphic {
    final Priority priority;

    Graphic(final Priority priority) {
      this.priority = priority;
    }

    abstract void draw(Canvas canvas);
  }

  @Override
  public void init() {
  }

  @Override
  public void ctrl(final float elapsed) {
  }

  /** 溜めた命令を優先度の低い順に描画して空にする */
  @Override
  public void disp(final Canvas canvas) {
    Collections.sort(graphics, new Comparator<Graphic>() {
      @Override
      public int compare(final Graphic a, final Graphic b) {
        return a.priority.compareTo(b.priority);
      }
    });
    for (final Graphic g : graphics) {
      g.draw(canvas);
    }
    graphics.clear();
  }

  @Override
  public void dest() {
    graphics.clear();
  }
}
