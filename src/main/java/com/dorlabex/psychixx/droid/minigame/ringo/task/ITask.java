package com.dorlabex.psychixx.droid.minigame.ringo.task;

import android.graphics.Canvas;

/**
 * 毎フレーム TaskManager から呼び出されるタスク
 *
 */
public interface ITask {
  /**
   * 優先度。タスクは高いものから順に実行し、GraphicManager は低いものから順に描く
   * (Sprite の中の Priority は、継承したこの型になる)
   */
  enum Priority {
    VERY_LOW,
    MID,
    HIGH,
    VERY_HIGH,
    EXTREMERY_HIGH,
  }

  /** 登録された次のフレームの最初に一度だけ呼ばれる */
  void init();

  /** 毎フレームの処理。elapsed は前フレームからの経過秒 */
  void ctrl(float elapsed);

  /** 毎フレームの描画 */
  void disp(Canvas canvas);

  /** 取り除かれたとき、ゲーム終了時に呼ばれる */
  void dest();
}
