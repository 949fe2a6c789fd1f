package com.dorlabex.psychixx.droid.minigame.ringo.task;

import android.graphics.Canvas;

import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask.Priority;

import java.util.ArrayList;
import java.util.List;

/**
 * タスクを優先度順に実行する
 *
 */
public class TaskManager {
  private static final TaskManager instance = new TaskManager();

  public static TaskManager getInstance() {
    return instance;
  }

  /** 登録されたタスク */
  private static class Entry {
    final ITask task;
    final Priority priority;
    boolean removed;

    Entry(final ITask task, final Priority priority) {
      this.task = task;
      this.priority = priority;
    }
  }

  /** 実行中のタスク。優先度の高い順 */
  private final List<Entry> tasks = new ArrayList<Entry>();

  /** 次のフレームで init するタスク */
  private final List<Entry> added = new ArrayList<Entry>();

  public void add(final ITask task) {
    add(task, Priority.MID);
  }

  public void add(final ITask task, final Priority priority) {
    added.add(new Entry(task, priority));
  }

  /** タスクを取り除き dest する。フレームの途中でもよい */
  public void remove(final ITask task) {
    if (remove(tasks, task) || remove(added, task)) {
      task.dest();
    }
  }

  private static boolean remove(final List<Entry> list, final ITask task) {
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).task == task) {
        list.remove(i).removed = true;
        return true;
      }
    }
    return false;
  }

  /** 追加されたタスクを init し、全タスクの ctrl を呼ぶ */
  public void ctrl(final float elapsed) {
    while (!added.isEmpty()) {
      final Entry e = added.remove(0);
      int i = 0;
      while (i < tasks.size() && tasks.get(i).priority.compareTo(e.priority) >= 0) {
        i++;
      }
      tasks.add(i, e);
      e.task.init();
    }
    for (final Entry e : tasks.toArray(new Entry[tasks.size()])) {
      if (!e.removed) {
        e.task.ctrl(elapsed);
      }
    }
  }

  /** 全タスクの disp を呼ぶ */
  public void disp(final Canvas canvas) {
    for (final Entry e : tasks.toArray(new Entry[tasks.size()])) {
      if (!e.removed) {
        e.task.disp(canvas);
      }
    }
  }

  /** 全タスクを dest して空にする */
  public void clear() {
    while (!tasks.isEmpty() || !added.isEmpty()) {
      remove((tasks.isEmpty() ? added : tasks).get(0).task);
    }
  }
}
