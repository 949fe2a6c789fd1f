package com.dorlabex.psychixx.droid.minigame.ringo.graphic;

/**
 * 描画の優先度
 * <p>
 * Sprite とその子クラスの中では、ITask から継承した ITask.Priority がこの名前に優先するため、
 * GraphicManager は ITask.Priority で描画順を受け取る。
 */
public interface IGraphic {
  /** 描画の優先度。低いものから順に描き、高いものが手前になる */
  enum Priority {
    VERY_LOW,
    MID,
    VERY_HIGH,
    EXTREMERY_HIGH,
  }
}
