/*
 * Checks TrackTask's queue against a raw loopback ServerSocket. The test holds back the answer to
 * the first request while another thread enqueues a second URL, checks that this enqueue returns
 * at once, then answers and expects the second request to follow.
 */
package jp.co.jalrivik.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jp.co.talrolor.core.AppSession;

/** The tracking SDK's sending task, against a server on this machine that answers when the test says. */
@RunWith(RobolectricTestRunner.class)
public class TrackTaskTest {

	@Test
	public void aUrlQueuedWhileAnotherIsSentDoesNotWaitForItAndGoesOutAfterIt() throws Exception {
		// Port 0 lets the system pick a free port on 127.0.0.1.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			final String url = "http://127.0.0.1:" + server.getLocalPort() + "/p/track?n=";
			final TrackTask task = new TrackTask("ua", new AppSession(RuntimeEnvironment.getApplication()));
			task.enqueue(url + 1);
			// Runs on the thread pool, so the task sends on its own thread while the test plays
			// the server.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			try (Socket first = server.accept()) {
				// Reading the request line alone leaves the task waiting for its answer.
				new BufferedReader(new InputStreamReader(first.getInputStream())).readLine();
				// the task waits for this answer; a caller queueing meanwhile does not
				Thread caller = new Thread(() -> task.enqueue(url + 2));
				caller.start();
				// Waits up to five seconds; a thread still alive would mean enqueue blocked behind
				// the send.
				caller.join(5000);
				assertFalse(caller.isAlive());
				// A bodiless 204 answer lets the task finish the first URL and go on to the queued
				// one.
				first.getOutputStream().write("HTTP/1.1 204 No Content\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
			try (Socket second = server.accept()) {
				String request = new BufferedReader(new InputStreamReader(second.getInputStream())).readLine();
				assertTrue(request, request.contains("n=2"));
			}
			// Stops the task before the server socket closes.
			task.stop();
		}
	}
}
