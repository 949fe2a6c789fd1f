/*
 * Checks that LatchTask processes a session under its owner's settings, leaves it NEW when it is
 * stopped or the thread is interrupted, and counts the latch down in every case.
 */
package com.dorlabex.webview;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class LatchTaskTest {

	private static Session run(boolean stopped, boolean interrupted) {
		Session owner = new Session();
		owner.settings.setProperty("ua", "psychixx");
		Session session = new Session();
		session.stopped = stopped;
		CountDownLatch latch = new CountDownLatch(1);
		if (interrupted) {
			// The interrupt flag is set before run, so LatchTask sees an interrupted thread.
			Thread.currentThread().interrupt();
		}
		new LatchTask(owner, session, latch).run();
		// Clears the flag so that it cannot leak into the asserts or later tests.
		Thread.interrupted();
		assertEquals(0, latch.getCount());
		return session;
	}

	@Test
	public void aSessionIsProcessedUnderItsOwnersSettingsUnlessStoppedAndTheLatchIsAlwaysReleased() {
		Session processed = run(false, false);
		assertEquals(Session.Status.PROCESSED, processed.status());
		assertEquals("psychixx", processed.settings.getProperty("ua"));
		assertEquals(Session.Status.NEW, run(true, false).status());
		assertEquals(Session.Status.NEW, run(false, true).status());
	}
}
