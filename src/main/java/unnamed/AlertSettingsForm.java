/*
 * Shows four alert choices as an implicit list, preselects the one stored in GalviRo.store, and on
 * selection stores the chosen position as a decimal string before returning to the settings
 * screen. The stored value is the list position, so the order of the appends fixes what each
 * number means.
 */
package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class AlertSettingsForm extends List implements CommandListener {

	public Command okCommand;

	
	public AlertSettingsForm() {
		super("New message alert", List.IMPLICIT);

		append("Silent", null);
		append("Meeting", null);
		append("General", null);
		append("Outdoor", null);

		okCommand = new Command("OK", Command.BACK, 1);

		setSelectCommand(okCommand);
		setCommandListener(this);

		loadSelection();
	}

	private void loadSelection() {
		try {
			String alert = null;
			if ((alert = GalviRo.store.getAlertMode()) != null) {
				// A non-numeric or out-of-range stored value throws here and is ignored, leaving
				// the list's default selection.
				setSelectedIndex(Integer.parseInt(alert), true);
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	private void saveSelection() {
		try {
			GalviRo.store.setAlertMode(Integer.toString(this.getSelectedIndex()));
		} catch (Exception e) {
			// If reading the selection fails, "2" is stored, which is the third entry.
			GalviRo.store.setAlertMode("2");
		}
	}

	public final void commandAction(Command c, Displayable d) {
		try {
			if (c == okCommand) {
				// Save settings
				saveSelection();
				GalviRo.display.setCurrent(GalviRo.settingsForm);
			}
		} catch (Exception ignored) {
		}
	}
}
