package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the game's server stand-in before the first test, outside Robolectric (whose Conscrypt
 * would break the JDK's server-side TLS), with the keystore the JVM trusts (see pom.xml).
 */
public class GameServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		// The JVM's trust store also serves as the server's keystore, so clients trust its
		// certificate.
		GameServer.start(System.getProperty("javax.net.ssl.trustStore"));
	}
}
