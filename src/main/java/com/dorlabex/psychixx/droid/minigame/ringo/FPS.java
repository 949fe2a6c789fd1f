package com.dorlabex.psychixx.droid.minigame.ringo;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;

// 1/60秒毎に、端末のリアルタイム時計から経過時間を取得

/**
 * The Class FPS.
 */
public class FPS {

	/** The Constant FRAME. */
	private static final int FRAME = 60;

	/** The F. */
	private long F[] = new long[FRAME];

	/** The m_count0t. */
	private long m_count0t;

	/** The m_frame. */
	private static long m_frame;

	/** The m_fps_count. */
	private int m_fps_count;

	/** The m_ave. */
	private double m_ave;

	/** The m_old time. */
	private long m_oldTime;

	/** The m_diff time. */
	private long m_diffTime;

	/** The m_sum time. */
	private long m_sumTime;

	/** The m_sample num. */
	private int m_sampleNum;

	/** The m_time list. */
	private LinkedList m_timeList;

	/** The m_fps. */
	private float m_fps;

	/**
	 * Inits the.
	 */
	public void Init() {
		Init(10);
	}

	/**
	 * Inits the.
	 * 
	 * @param sampleNum
	 *            the sample num
	 */
	public void Init(final int sampleNum) {
		m_sampleNum = sampleNum;
		m_oldTime = 0;
		m_diffTime = 0;
		m_sumTime = 0;
		// Init must run before calcFPS, which uses this list.
		m_timeList = new LinkedList();

		for (int i = 0; i < sampleNum; i++) {
			m_timeList.add(new Long(0));
		}
	}

	/**
	 * Calc fps.
	 */
	public void calcFPS() {
		final long newTime = android.os.SystemClock.uptimeMillis();
		// The first call after Init has m_oldTime 0, so its diff is the whole uptime and stays in
		// the window for sampleNum calls.
		m_diffTime = newTime - m_oldTime;
		m_oldTime = newTime;

		m_sumTime += m_diffTime;
		m_timeList.add(m_diffTime);
		// The newest diff is added and the oldest removed, so the window stays at sampleNum
		// entries.
		m_sumTime -= (Long) m_timeList.poll();

		// Integer division: a sum of 167 over 10 samples gives 16, which shows as 62.5 fps.
		final long calcAverage = m_sumTime / m_sampleNum;

		if (calcAverage != 0) {
			m_fps = 1000.0f / calcAverage;
		} else {
			m_fps = 0.0f;
		}
	}

	/**
	 * GetFPS.
	 * 
	 * @return the float
	 */
	public float GetFPS() {
		return m_fps;
	}

	/**
	 * Fps_wait.
	 */
	public void fps_wait() {
		final long count_nextt;
		final long CUR_WAIT;

		int CUR_WAIT_RATE;

		if (m_fps_count == 0) {
			// m_frame is static, so 0 means no frame has been timed by any instance yet.
			if (m_frame == 0) {
				count_nextt = 0;
			} else {
				// Frame 0 of the next cycle waits until 1000 ms after the previous frame 0.
				count_nextt = 1000 - (System.currentTimeMillis() - m_count0t);
			}
		} else {
			// 1000 / 60 is 16, so frame n is targeted at n*16 ms after frame 0, and frame 59 at
			// 944 ms.
			CUR_WAIT_RATE = 1000 / FRAME;
			CUR_WAIT = m_fps_count * CUR_WAIT_RATE; // ms
			count_nextt = CUR_WAIT - (System.currentTimeMillis() - m_count0t);
		}

		if (count_nextt > 0) {
			try {
				Thread.sleep(count_nextt);
			} catch (final InterruptedException e) {
				// An interrupt only shortens this wait, and pacing goes on.
				e.printStackTrace();

				Log.v("MyLOG", "Thread sleep exception");
			}
		}

		final long count_tmp = System.currentTimeMillis();
		if (m_fps_count == 0) {
			m_count0t = count_tmp;
		}

		F[m_fps_count] = count_tmp - m_frame;
		m_frame = count_tmp;

		// The average interval is recomputed once every 60 frames.
		if (m_fps_count == (FRAME - 1)) {
			m_ave = 0;

			for (int i = 0; i < FRAME; i++) {
				m_ave += F[i];
			}
			m_ave /= FRAME;
		}
		m_fps_count++;
		m_fps_count %= FRAME;
	}

	/**
	 * GetFPS2.
	 * 
	 * @return the string
	 */
	public String GetFPS2() {
		String ret = "";
		// Stays empty until the first 60 frames are done. An average of 16.67 ms gives about 60.
		if (m_ave != 0) {
			ret = Double.toString((1000 / m_ave));
		}
		return ret;
	}
}
