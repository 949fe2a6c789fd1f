package com.dorlabex.webview;

import java.util.concurrent.CountDownLatch;

/**
 * A task that works on a session and releases a latch when it is done.
 */
abstract class BaseTask implements Runnable {

	final Session session;

	final CountDownLatch latch;

	BaseTask(Session session, CountDownLatch latch) {
		this.session = session;
		this.latch = latch;
	}
}
