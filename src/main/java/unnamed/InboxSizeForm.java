/*
 * Edits the stored inbox size with an interactive gauge of steps 0 to 18. While the gauge moves,
 * its label shows the matching message count. When OK is pressed, the raw step is stored, not the
 * count. The step-to-count rule is written both in itemStateChanged and in loadInboxSize, so a
 * change to it must be made in both places.
 */
package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class InboxSizeForm extends Form implements CommandListener, ItemStateListener {

	public Command okCommand;
	public Gauge inboxGauge;

	public InboxSizeForm() {
		super("Inbox size");

		okCommand = new Command("OK", Command.BACK, 1);

		inboxGauge = new Gauge("Inbox size:", true, 18, 0);

		loadInboxSize();

		// Add elements
		this.append(inboxGauge);

		// Add actions
		this.setItemStateListener(this);

		// Add Commands
		this.addCommand(okCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {

			// Return to the settings
			GalviRo.display.setCurrent(GalviRo.settingsForm);

			// Save the size
			saveInboxSize();
		}
	}

	public final void itemStateChanged(Item item) {
		if (item == inboxGauge) {
			// Display current size in the label
			int size = inboxGauge.getValue();
			// Step n maps to (n+2)*10 messages: 0 gives 20, 1 gives 30, 18 gives 200; a
			// non-positive value is shown as 20.
			if (size <= 0) size = 20;
			else size = (size + 2) * 10;
			inboxGauge.setLabel("Inbox size : " + size + " messages.");
		}
		GalviRo.display.setCurrent(this);
	}

	private void loadInboxSize() {
		int value = GalviRo.store.getInboxSize();
		int size = value;
		if (size <= 0) size = 20;
		else size = (size + 2) * 10;

		// The gauge is given the stored raw step, while the label gets the derived count.
		inboxGauge.setValue(value);
		inboxGauge.setLabel("Inbox size : " + size + " messages.");
	}

	private void saveInboxSize() {
		try {
			GalviRo.store.setInboxSize(inboxGauge.getValue());
		} catch (Exception ignore) {}
	}
}
