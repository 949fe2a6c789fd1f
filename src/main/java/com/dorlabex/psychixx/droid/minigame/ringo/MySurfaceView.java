package com.dorlabex.psychixx.droid.minigame.ringo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;
import com.dorlabex.psychixx.droid.minigame.ringo.task.game.GameController;
import com.dorlabex.psychixx.droid.misc.Log;

/**
 * ゲーム画面. サーフェスがある間、自身のスレッドでゲームループを回す.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/** ゲームスレッド. */
	private Thread thread;

	/** ループを続ける間 true. */
	private volatile boolean running;

	public MySurfaceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** {@inheritDoc}. */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		running = true;
		thread = new Thread(this, "ringo");
		thread.start();
	}

	/** {@inheritDoc}. */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	/** {@inheritDoc}. */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		finishGame();
	}

	/**
	 * ゲームループを終了させる. ゲームスレッド以外からの場合は終了を待つ.
	 */
	public void finishGame() {
		running = false;
		final Thread t = thread;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Log.v("MySurfaceView", "join interrupted.", e);
			}
		}
	}

	/** ゲームループ. 終了後にタスクをすべて dest する. */
	@Override
	public void run() {
		final FPS fps = new FPS();
		final TaskManager taskManager = TaskManager.getInstance();
		taskManager.add(new GameController());
		long last = System.nanoTime();
		while (running) {
			fps.fps_wait();
			final long now = System.nanoTime();
			taskManager.ctrl((now - last) / 1000000000f);
			last = now;

			final Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				taskManager.disp(canvas);
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
		taskManager.clear();
	}
}
