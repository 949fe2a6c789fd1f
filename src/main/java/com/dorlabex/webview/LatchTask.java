/*
 * Runs one pass of a session with its owner's settings, then counts down the optional latch
 * whether the session was stopped, processed or interrupted.
 */
package com.dorlabex.webview;

import java.util.concurrent.CountDownLatch;

final class LatchTask extends BaseTask {

	final Session owner;
	
	LatchTask(Session owner, Session session, CountDownLatch latch) {
		super(session, latch);
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (!session.stopped) {
			try {
				Session.process(session, owner.settings, session.timeout);
			} catch (InterruptedException e) {
				// interrupted while processing; the latch is still released below
			}
		}
		if (latch != null) {
			latch.countDown();
		}
	}
}
