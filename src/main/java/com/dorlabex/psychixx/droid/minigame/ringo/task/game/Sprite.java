/*
 * Base for game objects kept in dip coordinates: ctrl advances position by velocity times dt, disp
 * converts to pixels and draws the bitmap centred there, and getCollision builds a dip box from
 * the bitmap size. Every step reads through the getters, so subclasses that override getDipy,
 * getVx or getBmp change movement, drawing and collision together.
 */
package com.dorlabex.psychixx.droid.minigame.ringo.task.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorlabex.psychixx.droid.minigame.ringo.graphic.BitmapCache;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.GraphicManager;
import com.dorlabex.psychixx.droid.minigame.ringo.graphic.IGraphic.Priority;
import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask;
import com.dorlabex.psychixx.droid.misc.DisplayManager;

/*
 * １つのspirteについてのstate等を管理するクラス
 */

public abstract class Sprite implements ITask {

	private float dipx;
	private float dipy;
	private float vx;
	private float vy;

	protected abstract int getBmpResourceID();

	protected Priority getPriority() {
		return Priority.MID;
	}

	public static Bitmap createBitmap(int resource) {
		return BitmapCache.getInstance().getBitmap(resource);
	}

	public void init() {
	}

	public void ctrl(float dt) {
		// Simple Euler step: at x 100, vx 80 and dt 0.5 the new x is 140.
		dipx = getDipx() + getVx() * dt;
		dipy = getDipy() + getVy() * dt;
	}

	public void disp(Canvas canvas) {
		float x = DisplayManager.getInstance().dip2Px(getDipx());
		float y = DisplayManager.getInstance().dip2Px(getDipy());
		// Offsets by half the pixel size so the position is the bitmap's centre.
		float left = x - getBmp().getWidth() / 2.0f;
		float top = y - getBmp().getHeight() / 2.0f;
		GraphicManager.getInstance().drawBitmap(getPriority(), getBmp(), left, top, getPaint());
	}

	protected Paint getPaint() {
		return null;
	}

	public void dest() {
	}

	public void setPosition(float x, float y) {
		dipx = x;
		dipy = y;
	}

	public void setVelocity(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public double getWidthInDIP() {
		return DisplayManager.getInstance().px2Dip(getBmp().getWidth());
	}
	
	public double getHeightInDIP() {
		return DisplayManager.getInstance().px2Dip(getBmp().getHeight());
	}

	/**
	 * Hook for subclasses to use a hit box that differs from the bitmap size.
	 */
	public double getCollisionWidthInDIP() {
		return getWidthInDIP();
	}
	
	public double getCollisionHeightInDIP() {
		return getHeightInDIP();
	}
	
	public Rect getCollision() {
		final double h = getCollisionHeightInDIP() / 2.0;
		final double w = getCollisionWidthInDIP() / 2.0;

		// Truncates to int; a 40 by 30 dip sprite at (100, 300) gives Rect(80, 285, 120, 315).
		int left = (int) (getDipx() - w);
		int top = (int) (getDipy() - h);
		int right = (int) (getDipx() + w);
		int bottom = (int) (getDipy() + h);

		Rect ret = new Rect(left, top, right, bottom);
		return ret;
	}

	public Bitmap getBmp() {
		return BitmapCache.getInstance().getBitmap(getBmpResourceID());
	}

	public float getDipx() {
		return dipx;
	}
	
	public float getDipy() {
		return dipy;
	}

	public float getVx() {
		return vx;
	}

	public float getVy() {
		return vy;
	}

}
