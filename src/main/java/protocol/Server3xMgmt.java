/*
 * Holds one server connection and runs request-reply exchanges over it, failing with exceptions
 * whose message is "-1" for connection or superseded-request errors and "-2" for cipher errors or
 * a "-1" reply. Construction picks host group 3, loads the stored session key and the message
 * icons. Application requests are sent as the session ID followed by the payload encrypted with
 * the session key, and their replies are decrypted with that key.
 */
package protocol;

import galviro.GalviRo;
import galviro.IntroForm;

import javax.microedition.lcdui.Image;

import unnamed.CipherHelper;
import unnamed.ServerConnection;

public class Server3xMgmt extends ServerConnection {

	public boolean ready;

	public Server3xMgmt() {
		ready = true;

		super.messageType = 3;

		selectHost(3);

		// load the stored session key
		GalviRo.sessionKey = GalviRo.store.getSessionKey();

		// A missing key or the stored "-1" marker means unregistered: the marker is written back,
		// the intro form is shown and the connection is cancelled, so exchanges on this object
		// return null while cancelled stays set.
		if (GalviRo.sessionKey == null
				|| new String(GalviRo.sessionKey).equals("-1")) {
			GalviRo.store.setSessionKey("-1".getBytes());
			GalviRo.introForm = new IntroForm();
			GalviRo.display.setCurrent(GalviRo.introForm);
			GalviRo.store.setRegistered(false);
			this.cancel();
		}

		try {
			/* loading images */
			GalviRo.DEL_REPORT = Image.createImage("/deliveryReport_logo.png");
			GalviRo.MSG_READ = Image.createImage("/readMsg.png");
			GalviRo.MSG_UNREAD = Image.createImage("/unreadMsg_logo.png");
		} catch (Exception e) {
		}
	}

	/**
	 * ready is cleared while an exchange is in flight and stays false after a failed one, so the
	 * next attempt reconnects first.
	 */
	public final synchronized boolean isConnected() {
		if (socket != null && input != null && output != null && ready)
			return true;
		else
			return false;
	}

	/**
	 * Setting cancelled makes exchangeData return null at its next check, before connecting,
	 * sending, reading or decoding.
	 */
	public final void cancel() {
		try {
			cancelled = true;
			worker = null;

		} catch (Exception r) {
		}
	}

	public final byte[] exchangeData(byte[] requestBytes, boolean appData)
			throws Exception {

		long transactionTime = System.currentTimeMillis();
		int tryCount = 0;

		if (appData) {
			// if it's application trafic, then we added sessionID at
			// the begin of byte stream and update currentTransactionTime

			GalviRo.currentTransactionTime = transactionTime;

			try {
				sendBuffer = GalviRo.combine(GalviRo.sessionID,
						CipherHelper.encrypt(GalviRo.sessionKey, requestBytes));
			} catch (Exception r) {
				throw new Exception("-2");
			}

		} else {
			// clone data array

			byte[] newData = new byte[requestBytes.length];
			for (int i = 0; i < requestBytes.length; i++) {
				newData[i] = requestBytes[i];
			}
			sendBuffer = newData;

		}

		synchronized (this) {
			while (true) {
				if (cancelled) {
					return null;
				}
				try {
					// check is conection opened

					try {
						if (!isConnected()) {
							connect();
						}
					} catch (Exception ce) {
						ready = false;
						throw new Exception("-1");
					}

					// if transaction , we check is currentTransaction is
					// one who we previously recevied
					if (appData
							&& transactionTime != GalviRo.currentTransactionTime) {
						// A later application request has overwritten currentTransactionTime, so
						// this older one gives up with "-1" before sending anything.
						ready = false;
						throw new Exception("-1");
					}
					ready = false;

					if (cancelled) {
						ready = true;
						return null;
					}

					// Framing is a two-byte big-endian length followed by the bytes; the reply is
					// read the same way, so it holds at most 65535 bytes.
					output.writeShort(sendBuffer.length);
					output.flush();

					output.write(sendBuffer);
					output.flush();

					if (cancelled) {
						ready = true;
						return null;
					}

					replyLength = input.readUnsignedShort();
					bytesBuffer = new byte[replyLength];
					input.readFully(bytesBuffer);

					if (cancelled) {
						ready = true;
						return null;
					}

					// A reply that is exactly the text "-1" is the server's refusal and becomes a
					// "-2" error with no retry.
					if (new String(bytesBuffer).equals("-1")) {
						ready = true;
						throw new Exception("-2");
					}
				}

				catch (NullPointerException npe) {
					closeStreams();
					System.gc();
					return null;
				}

				catch (Exception e) {
					closeStreams();

					if ("-2".equals(e.getMessage())) {
						throw new Exception(e.getMessage());
					} else if ("-1".equals(e.getMessage())) {
						throw new Exception(e.getMessage());
					} else {
						// Any other failure, such as an I/O error, retries once on the same host;
						// the second failure moves to the next host and reports "-1".
						GalviRo.busy.setMessage(GalviRo.retryText);
						tryCount++;

						if (tryCount >= 2) {
							super.nextHost();
							throw new Exception("-1");
						} else if (tryCount < 2) {
							continue;
						}
					}
				}
				break;
			}

			ready = true;

			if (cancelled) {
				return null;
			}
			try {
				responseBytes = null;
				// The decrypted reply is cut at its end marker by cutAtEndChar; a null result
				// there is reported as "-2".
				if (appData) {
					responseBytes = GalviRo.cutAtEndChar(CipherHelper.decrypt(
							GalviRo.sessionKey, bytesBuffer));

					if (responseBytes == null) {
						throw new Exception("-2");
					}

				} else {

					responseBytes = new byte[bytesBuffer.length];

					for (int i = 0; i < bytesBuffer.length; i++) {
						responseBytes[i] = bytesBuffer[i];
					}

				}

				System.gc();
			} catch (Exception ex) {
				throw new Exception("-2");
			}
			return responseBytes;
		}
	}

}
