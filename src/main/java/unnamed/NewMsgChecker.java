/*
 * Runs a background thread that polls a server for new incoming messages at a user-set interval
 * and stores what comes back. The run loop sleeps one interval, then polls after a reachability
 * probe, after a "?" flag query over socket3x, or directly, and skips polling while the inbox is
 * at its limit. pollServer sends a request over socket3x and passes the decoded reply to
 * parseResponse, which adds messages to incMessage, saves them, refreshes the form and starts
 * notification. State is shared through GalviRo's static fields, and GalviRo.kill ends the thread.
 */
package unnamed;

import galviro.GalviRo;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;

import protocol.IncMessMonitor;
import protocol.extras.NewMsgNotify;

public final class NewMsgChecker extends AsyncTask implements Runnable {
	public long lastCheckTime = 0L;
	public boolean inboxFullNotified = false;
	public String intervalSetting = "0";

	public NewMsgChecker() {
		// Read once here and never refreshed, while getCheckInterval rereads the store on every
		// call.
		intervalSetting = new String(GalviRo.store.getCheckInterval());
	}

	public final void start() {
		try {
			// Created before the thread starts, so parseResponse can toggle monitoring.
			GalviRo.incMessMonitor = new IncMessMonitor();
			worker = new Thread(this);
			worker.start();
		} catch (Exception e) {
			return;
		}
	}

	public final void run() {
		try {
			if (this.getCheckInterval() > 0 && !this.isInboxFull()) {
				// Only setting "1" (30 s) reaches the direct poll; "2" is under two minutes but is
				// not "0", so it probes.
				if (!this.intervalSetting.equals("1")
						&& (this.getCheckInterval() >= 2 * 60 * 1000 || !this.intervalSetting.equals("0"))) {
					// probe the server twice before entering the polling loop
					this.isServerReachable();
					Thread.sleep(30 * 1000);
					this.isServerReachable();
				} else {
					this.pollServer();
				}
			}
		} catch (Exception exception) {
		}

		// Each pass sleeps for one check interval, stops if kill is set, then polls. The polling
		// route depends on intervalSetting and whether socket3x reports the server online.
		do {
			if (GalviRo.kill) {
				this.worker = null;
				return;
			}
			do {
				if (this.getCheckInterval() > 0) {
					try {
						Thread.sleep(this.getCheckInterval());
					} catch (InterruptedException ie) {
						// An interrupt skips polling and falls through to the 10-second wait.
						break;
					}
					if (GalviRo.kill) {
						this.worker = null;
						return;
					}
					if (!this.intervalSetting.equals("1")
							&& (this.getCheckInterval() >= 2 * 60 * 1000 || !this.intervalSetting.equals("0"))) {
						if (!this.isInboxFull() && this.isServerReachable()) {
							this.pollServer();
						}
					} else if (GalviRo.socket3x.isConnected()) {
						if (!this.isInboxFull() && this.checkServerFlag()) {
							this.pollServer();
						}
					} else {
						if (!this.isInboxFull()) {
							this.pollServer();
						}
					}
					continue;
				}
				break;
			} while (true);
			// polling is off or was interrupted: wait briefly before checking again
			try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException ie) {
			}
		} while (true);
	}

	private void pollServer() {
		try {
			// Request bytes are "10", delim, four seed bytes, "6" and endChar, concatenated in
			// that order.
			this.request = GalviRo.combine("10".getBytes(), GalviRo.combine(GalviRo.delim.getBytes(), GalviRo
					.combine(GalviRo.getSeed(4), GalviRo.combine("6".getBytes(), GalviRo.endChar
							.getBytes()))));
			this.response = GalviRo.socket3x.exchangeData(this.request, true);
			if (null == this.response) {
				return;
			}
			try {
				// Falls back to ISO-8859-1 and then the platform default when a charset is
				// unsupported.
				parseResponse(new String(this.response, "iso-8859-15"));
			} catch (UnsupportedEncodingException uee0) {
				try {
					parseResponse(new String(this.response, "iso-8859-1"));
				} catch (UnsupportedEncodingException uee1) {
					parseResponse(new String(this.response));
				}
			}
		} catch (Exception exception) {
		}
	}

	private static final void parseResponse(final String responseStr) {
		boolean newRead = false;
		String curStr;
		String str[];
		int i = 0, size = 0, size1 = 0;
		try {
			if ((str = GalviRo.split(responseStr, GalviRo.delim.charAt(0))) != null) {
				newRead = str[i++].compareTo("1") == 0;

				if (str[i] != null && !str[i].equals("")) {
					size = Integer.parseInt(str[i]);
					for (int k = 0; k < size; k++) {
						curStr = str[i + 1 + k];
						String ss[] = GalviRo.split(curStr, '\u00aa');
						// Items past the tenth are skipped, but the index still steps over them.
						if (k < 10) {
							GalviRo.incMessage.addMessage(ss[0], ss[1], 0);
						}
					}
				}
				i++;
				i += size;

				if (str[i] != null && !str[i].equals("")) {
					size1 = Integer.parseInt(str[i]);
					i++;
					for (int k = 0; k < size1; k++) {
						curStr = str[i + k];
						String ss[] = GalviRo.split(curStr, '\u00aa');
						if (k < 10) {
							GalviRo.incMessage.addMessage(ss[0], ss[1], 1);
						}
					}
				}
				if (size > 0 || size1 > 0) {
					GalviRo.incMessage.save();
					GalviRo.incMessForm.populateList();
					GalviRo.incMessForm.setFitPolicy(Choice.TEXT_WRAP_ON);
					// The first batch switches monitoring on; later batches only refresh the
					// unread alert.
					if (!GalviRo.incMessMonitor.monitoring) {
						GalviRo.incMessMonitor.setMonitoring(true);
					} else {
						GalviRo.incMessForm.refreshUnreadAlert();
					}
					if (GalviRo.newMsgNotify == null) {
						GalviRo.newMsgNotify = new NewMsgNotify();
					}
					GalviRo.newMsgNotify.start();
				}

				if (newRead) {
					new AccountSyncForm(false, false, false, false, false, "", "");
				}
			} else {
				throw new Exception(" ");
			}
		} catch (Exception exception) {
			// A short array or bad count lands here, yet messages added before the failure are
			// still saved and listed.
			GalviRo.incMessage.save();
			GalviRo.incMessForm.populateList();
		}
	}

	private boolean checkServerFlag() {
		try {
			this.response = GalviRo.socket3x.exchangeData("?".getBytes(), false);
			if (this.response != null && new String(this.response).equals("1")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception exception) {
			return false;
		}
	}

	private boolean isServerReachable() {
		long checkTime = System.currentTimeMillis();
		// Each call stamps its start time, so the check inside the lock passes only if no later
		// call has overwritten it.
		this.lastCheckTime = checkTime;
		synchronized (this) {
			if (checkTime == this.lastCheckTime) {
				String address = new String(GalviRo.store.getServerAddress());
				try {
					Connection connection;
					// Opens and closes a socket to the stored address with a 3000 ms timeout
					// purely to test reachability.
					if ((connection = ConnectionFactory.openConnection("socket://" + address, 3000L)) != null) {
						connection.close();
						return true;
					}
				} catch (Exception exception) {
				}
			}
			System.gc();
			return false;
		}
	}

	private boolean isInboxFull() {
		int limit = 0;
		try {
			limit = GalviRo.store.getInboxSize();
			if (limit < 0) {
				limit = 20;
			} else {
				// Stored size 3 gives (3+2)*10 = 50 messages; a negative size gives 20, and a
				// store failure leaves 0, so the inbox counts as full.
				limit += 2;
				limit *= 10;
			}
		} catch (Exception exception) {
		}
		if (GalviRo.incMessage.messages.size() >= limit) {
			// The alert appears once per full spell, and only on the message or text editor
			// screen.
			if (!this.inboxFullNotified
					&& (GalviRo.display.getCurrent() == GalviRo.incMessForm || GalviRo.display.getCurrent() == GalviRo.textEditorForm)) {
				GalviRo.showAlert("", "Inbox is full. Please delete some messages.", AlertType.WARNING,
						GalviRo.display.getCurrent(), Alert.FOREVER);
			}
			this.inboxFullNotified = true;
			return true;
		}
		this.inboxFullNotified = false;
		return false;
	}

	public static long getCheckInterval() {
		try {
			String storedString = new String(GalviRo.store.getCheckInterval());
			if (storedString.equals("0")) return 0;
			else if (storedString.equals("1")) return 30 * 1000;
			else if (storedString.equals("2")) return 60 * 1000;
			else if (storedString.equals("3")) return 2 * 60 * 1000;
			else return (Integer.parseInt(storedString.trim()) - 3) * 5L * 1000L * 60L;
		} catch (Exception exception) {
			return 0;
		}
	}
}
