/*
 * One-shot timer task: it registers itself with TaskManager when built, starts timing in init, and
 * on the first ctrl at or past timeInMsec calls the listener once and removes itself.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Canvas;

import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;

/*
 * 指定時間の経過後にリスナーを呼び出すタイマー
 */
public class SimpleTimer implements ITask {
	private ISimpleTimerListner listener;

	private long timeInMsec;
	private long startTimeInNsec;

	public SimpleTimer() {
		TaskManager.getInstance().add(this);
	}

	public void cancel() {
		// Clearing the listener means no callback fires from this timer afterwards.
		listener = null;
		TaskManager.getInstance().remove(this);
	}

	@Override
	public void init() {
		startTimeInNsec = System.nanoTime();
	}

	@Override
	public void ctrl(float dt) {
		// Nanoseconds are cut to whole milliseconds; with timeInMsec left at 0 it fires on the
		// first tick.
		if ((System.nanoTime() - startTimeInNsec) / 1000000 >= timeInMsec) {
			if (listener != null) {
				listener.onTimer();
			}
			TaskManager.getInstance().remove(this);
		}

	}

	@Override
	public void disp(Canvas canvas) {
	}

	@Override
	public void dest() {
	}

	public long getTimeInMsec() {
		return timeInMsec;
	}

	public void setTimeInMsec(long timeInMsec) {
		this.timeInMsec = timeInMsec;
	}

	public ISimpleTimerListner getListener() {
		return listener;
	}

	public void setListener(ISimpleTimerListner listner) {
		this.listener = listner;
	}

}
