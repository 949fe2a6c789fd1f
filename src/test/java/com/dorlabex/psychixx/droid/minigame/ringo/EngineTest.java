/*
 * Checks the TaskManager and GraphicManager singletons using a local task type that logs its
 * lifecycle calls. Tasks added between frames are not initialised until TaskManager.ctrl runs a
 * frame. That frame calls init in adding order and ctrl from the highest priority down, and clear
 * then destroys what remains. GraphicManager queues bitmaps with a priority, and disp draws them
 * in priority order.
 */
package com.dorlabex.psychixx.droid.minigame.ringo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dorlabex.psychixx.droid.minigame.ringo.graphic.GraphicManager;
import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask;
import com.dorlabex.psychixx.droid.minigame.ringo.task.ITask.Priority;
import com.dorlabex.psychixx.droid.minigame.ringo.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's rules: when tasks start, their order, removal mid-frame, and the drawing order. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void tasksStartAtTheNextFrameRunHighestFirstAndMayBeRemovedMidFrame() {
		final List<String> log = new ArrayList<String>();
		class Recorder implements ITask {
			final String name;
			ITask victim;

			Recorder(String name) {
				this.name = name;
			}

			public void init() {
				log.add(name + ".init");
			}

			public void ctrl(float elapsed) {
				log.add(name);
				if (victim != null) {
					TaskManager.getInstance().remove(victim);
				}
			}

			public void disp(Canvas canvas) {
			}

			public void dest() {
				log.add(name + ".dest");
			}
		}
		TaskManager tasks = TaskManager.getInstance();
		Recorder low = new Recorder("low");
		Recorder mid = new Recorder("mid");
		Recorder high = new Recorder("high");
		tasks.add(low, Priority.VERY_LOW);
		tasks.add(mid);
		tasks.add(high, Priority.VERY_HIGH);
		// high removes mid during its own ctrl, so the log shows mid.dest at once and no ctrl for
		// mid in that frame. clear then destroys high before low.
		high.victim = mid;
		assertEquals(0, log.size());
		tasks.ctrl(0);
		tasks.clear();
		assertEquals(Arrays.asList("low.init", "mid.init", "high.init", "high", "mid.dest", "low", "high.dest", "low.dest"), log);
	}

	@Test
	public void aFramesDrawingIsDrawnLowestPriorityFirst() {
		Bitmap screen = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap blue = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		blue.eraseColor(Color.BLUE);
		// Red is queued at a higher priority than blue on the same pixel. Drawing lowest first
		// leaves red as the pixel read back.
		GraphicManager.getInstance().drawBitmap(Priority.EXTREMERY_HIGH, red, 0, 0, null);
		GraphicManager.getInstance().drawBitmap(Priority.VERY_LOW, blue, 0, 0, null);
		GraphicManager.getInstance().disp(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(0, 0));
	}
}
