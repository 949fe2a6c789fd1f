package com.dorlabex.psychixx.droid.minigame.ringo.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlabex.psychixx.droid.misc.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * drawable を一度だけデコードして保持する
 *
 */
public class BitmapCache {
  private static final BitmapCache instance = new BitmapCache();

  public static BitmapCache getInstance() {
    return instance;
  }

  private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

  public synchronized Bitmap getBitmap(final int resId) {
    Bitmap bitmap = bitmaps.get(resId);
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
      bitmaps.put(resId, bitmap);
    }
    return bitmap;
  }

  public synchronized void clear() {
    bitmaps.clear();
  }
}
