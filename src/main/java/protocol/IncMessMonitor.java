/*
 * Polls the current screen once a second on a background thread and, when the text editor or no
 * screen is showing, raises the incoming-message alert; if the incoming-message form is already
 * showing it just stops.
 */
package protocol;

import galviro.GalviRo;

public class IncMessMonitor implements Runnable {

	public boolean monitoring = false;
	public Thread thread;

	/**
	 * Because monitoring is still false here, the thread started now skips the loop and ends at
	 * once.
	 */
	public IncMessMonitor() {
		thread = new Thread(this);
		thread.start();
	}

	// waits until the text editor (or no screen) is current, then shows the
	// incoming message form
	public synchronized void run() {
		while (monitoring) {
			if (GalviRo.kill) {
				thread = null;
				return;
			}

			if (GalviRo.display.getCurrent() == GalviRo.incMessForm) {
				monitoring = false;
				return;
			} else if (GalviRo.display.getCurrent() == GalviRo.textEditorForm
					|| GalviRo.display.getCurrent() == null) {

				monitoring = false;
				GalviRo.incMessForm.showIncomingAlert(true);
				return;

			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				monitoring = false;
				return;
			}

		}
	}

	/**
	 * A polling thread starts only on a switch from off to on; any other call, including a repeat
	 * while polling, just refreshes the unread alert.
	 */
	public final void setMonitoring(boolean on) {
		if (!monitoring && on) {
			monitoring = on;
			thread = new Thread(this);
			thread.start();
		} else {
			GalviRo.incMessForm.refreshUnreadAlert();
		}

	}

}
