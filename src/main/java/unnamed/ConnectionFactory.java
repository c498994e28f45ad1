package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Helper class with static methods to open connections
 */
public final class ConnectionFactory {
	/**
	 * Opens a connection in a separate thread and returns the opened connection.
	 * @param url The URL to open.
	 * @param timeout The Timeout in milliseconds to wait. If the timeout is reached, an InterruptedIOException with message "-1" is thrown.
	 * @return The Opened connection.
	 * @throws Exception InterruptedIOException "-1", if the operation timed out, or the exception raised while opening the connection.
	 */
	public static SocketConnection openConnection(final String url, long timeout) throws Exception, Error {

		// Opening runs on its own thread so that a blocking Connector.open can be abandoned once
		// the timeout passes.
		final class FutureConnection extends Thread {
			private volatile SocketConnection connection = null;
			private String m_url = null;
			public Exception failure = null;
			private volatile boolean active = true;

			FutureConnection(String url) {
				m_url = url;
			}

			public final void run() {
				SocketConnection sc = null;

				try {
					sc = (SocketConnection) Connector.open(m_url, Connector.READ_WRITE, true);
				} catch (SecurityException se) {
					failure = se;
					return;
				} catch (IOException e) {
					failure = e;
					return;
				}

				connection = sc;
				// Opened too late: openConnection has given up, so nothing else closes it.
				if (!active)
					takeConnection();
			}

			public final boolean isOpen() {
				if (connection == null) {
					return false;
				}
				return true;
			}

			public final boolean hasFailed() {
				if (failure == null) {
					return false;
				}
				return true;
			}

			/**
			 * This is synchronized so that the late-open path in run and deactivate cannot both
			 * close the connection. Once inactive, it closes any connection and returns null.
			 */
			public final synchronized SocketConnection takeConnection() {
				if (active) {
					return connection;
				}
				if (connection != null) {
					try {
						connection.close();
						connection = null;
					} catch (IOException ioe) {
						// Ignore
					}
				}
				return null;
			}
			
			public final void deactivate() {
				active = false;
				takeConnection();
			}
		}

		FutureConnection fc = new FutureConnection(url);
		fc.start();

		int timeUsed = 0;
		
		// Polling happens once per second. With a timeout of 2500 the loop gives up after the
		// third sleep, about 3 s. A timeout of 0 still waits one second.
		while (true) {
			if (fc.isOpen()) {
				return fc.takeConnection();
			} else {
				if (fc.hasFailed()) {
					// Rethrows the SecurityException or IOException raised on the worker thread.
					throw fc.failure;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {}

				timeUsed += 1000;

				if (timeUsed <= timeout) {
					continue;
				}
				// Deactivate the future connection so that it will discard
				// a connection even if it succeeds opening one -- it's too late.
				fc.deactivate();
				throw new InterruptedIOException("-1");
			}
		}
	}

}
