/*
 * Gives the new-message alert on its own thread according to the stored alert mode: vibration
 * alone, or vibration plus a MIDI tune played at a set volume.
 */
package protocol.extras;

import galviro.GalviRo;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class NewMsgNotify implements Runnable {

	public Thread thread;
	public Player player;
	public int previousVolume = 0;

	public final void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * run and playAlert lock the same object, so overlapping start calls give their alerts one
	 * after another.
	 */
	public synchronized void run() {
		String mode = GalviRo.store.getAlertMode();
		if (mode.equals("1")) {
			// vibration only
			vibrate(2000);
			return;

		} else if (mode.equals("2")) {
			// vibration and midi alert
			vibrate(2000);
			playAlert(50);
		} else if (mode.equals("3")) {
			// longer vibration and loud midi alert
			vibrate(4000);
			playAlert(100);
		} else {
			return;
		}

		player = null;
	}

	/**
	 * Display.vibrate returns at once, so in modes 2 and 3 the tune plays while the phone
	 * vibrates.
	 */
	public static void vibrate(int time) {
		GalviRo.display.vibrate(time);
	}

	public final synchronized void playAlert(int voiceMax) {

		// A tune still playing is not restarted. The volume is raised for about 2.1 seconds of
		// playback and set back before the player stops; on any failure the player is closed.
		if (player == null || player.getState() != Player.STARTED) {
			try {

				player = Manager.createPlayer(this.getClass().getResourceAsStream(
						"/message.mid"),
						"audio/midi");

				player.realize();
				VolumeControl vc = (VolumeControl) player
						.getControl("VolumeControl");
				previousVolume = vc.getLevel();
				// set voice level
				vc.setLevel(voiceMax);

				player.start();
				Thread.sleep(2100);
				vc.setLevel(previousVolume);
				player.stop();
				player.close();

			} catch (Exception e) {
				if (player != null)
					player.close();
			}
		}

	}

}
