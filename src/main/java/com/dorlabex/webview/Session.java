package com.dorlabex.webview;

import java.util.Properties;

/**
 * A unit of web work, processed under its owner's settings within its timeout.
 */
final class Session {

	enum Status {
		NEW, PROCESSED
	}

	volatile boolean stopped;

	final Properties settings = new Properties();

	long timeout;

	private Status status = Status.NEW;

	Status status() {
		return status;
	}

	/**
	 * Applies the owner's settings to the session, unless the thread was interrupted.
	 */
	static void process(Session session, Properties settings, long timeout) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		session.settings.putAll(settings);
		session.status = Status.PROCESSED;
	}
}
