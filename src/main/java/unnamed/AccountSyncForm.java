package unnamed;

import galviro.GalviRo;

import frontend.TextEditorForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import protocol.Server3xMgmt;

/**
 * Syncs the account with the server (request 5) on its own thread, started by the constructor:
 * a refresh, an invitation to a friend or a new web contact. A "1" reply stores the account info,
 * the web contacts, the web groups and the send-from numbers. Only a sync that a screen asked for
 * shows the busy screen, the server's message and errors; a first sync then shows the editor.
 */
public final class AccountSyncForm extends Form implements CommandListener, Runnable {
	public boolean userSync, firstSync, freeSmsChanged, inviteFriend, addContact;
	public String number, code;
	public boolean cancelled = false;
	public Thread worker;
	// the screen that was up when the sync was asked for
	public Displayable back;

	public AccountSyncForm(boolean userSync, boolean firstSync, boolean freeSmsChanged,
			boolean inviteFriend, boolean addContact, String number, String code) {
		super(GalviRo.AppName);
		this.userSync = userSync;
		this.firstSync = firstSync;
		this.freeSmsChanged = freeSmsChanged;
		this.inviteFriend = inviteFriend;
		this.addContact = addContact;
		this.number = number;
		this.code = code;
		back = GalviRo.display.getCurrent();
		worker = new Thread(this);
		worker.start();
	}

	public final void run() {
		// kind 0 refresh, 1 invite a friend, 2 add a web contact
		String kind = "0", value1 = code, value2 = "";
		// code must not be null. A sync that a screen asked for, or one carrying a typed code,
		// shows its progress and result; any other sync runs silently.
		boolean shown = userSync || firstSync || inviteFriend || addContact || code.length() > 0;
		try {
			if (inviteFriend) {
				kind = "1";
				// prompt gives null when cancelled and has already put back the earlier screen, so
				// nothing is sent.
				if ((value1 = prompt("Friend's mobile number", 1, number)) == null)
					return;
			} else if (addContact) {
				kind = "2";
				// Cancelling the name prompt skips the number prompt.
				if ((value1 = prompt("Contact name", 2, "")) == null
						|| (value2 = prompt("Mobile number", 1, number)) == null)
					return;
			}
			if (shown) {
				// Routes the busy screen's abort key to commandAction here.
				GalviRo.busy.setCommandListener(this);
				GalviRo.busy.setMessage(GalviRo.busyText);
				GalviRo.display.setCurrent(GalviRo.busy);
			}
			// The connection is made on first use and kept in GalviRo for later requests.
			if (GalviRo.socket3x == null)
				GalviRo.socket3x = new Server3xMgmt();

			// Fields are "5", kind, value1, value2 and the free-SMS flag, joined by delim and
			// ended by endChar. A refresh sends the code and an empty second value.
			byte[] reply = GalviRo.socket3x.exchangeData(("5" + GalviRo.delim + kind + GalviRo.delim
					+ value1 + GalviRo.delim + value2 + GalviRo.delim
					+ (GalviRo.store.isFreeSmsAllowed() ? "1" : "0") + GalviRo.endChar).getBytes(), true);
			// After an abort, commandAction has already moved the screen, so a late reply is
			// dropped.
			if (cancelled || reply == null)
				return;

			String[] fields = GalviRo.split(new String(reply), GalviRo.delim.charAt(0));
			String message;
			// A "1" reply needs six fields. A shorter one throws an index exception, and the catch
			// shows it as an error.
			if (fields[0].equals("1")) {
				GalviRo.store.setAccountInfo(fields[1].getBytes());
				GalviRo.store.writeWebContacts(fields[2].getBytes());
				GalviRo.store.writeWebGroups(fields[3].getBytes());
				GalviRo.store.setSendFromNumbers(fields[4].getBytes());
				// the cached lists reload from the store when next opened
				GalviRo.addRecpWebForm = null;
				GalviRo.addGrpWebForm = null;
				message = fields[5];
			} else if (fields[0].startsWith("0")) {
				message = fields[0].substring(1);
			} else {
				// The message " " is neither "-1" nor "-2", so showError shows the unknown-reply
				// error.
				throw new Exception(" ");
			}

			// A silent sync still stores the data above.
			if (!shown)
				return;
			if (message.length() == 0)
				GalviRo.display.setCurrent(next());
			else
				GalviRo.showAlert("", message, fields[0].equals("1") ? AlertType.CONFIRMATION
						: AlertType.ERROR, next(), Alert.FOREVER);
		} catch (Exception exception) {
			// An aborted sync has already left the busy screen, so it shows nothing.
			if (cancelled || !shown)
				return;
			ServerConnection.showError(exception.getMessage(), next());
		}
	}

	// Shows a ValuePromptForm and waits for it; null when it is cancelled
	private String prompt(String label, int mode, String value) throws InterruptedException {
		ValuePromptForm form = new ValuePromptForm(0, label, mode);
		ValuePromptForm.inputField.setString(value);
		form.addCommand(form.cancelCommand);
		GalviRo.display.setCurrent(form);
		while (!form.done)
			Thread.sleep(100);
		// "4" marks a cancelled prompt. Otherwise the leading character of the result is dropped
		// and the rest is the value.
		if (ValuePromptForm.result.equals("4")) {
			GalviRo.display.setCurrent(back);
			return null;
		}
		return ValuePromptForm.result.substring(1);
	}

	// The screen to return to: a first sync goes on to the editor, made here
	private Displayable next() {
		// The editor is made once and reused after that.
		if (firstSync && GalviRo.textEditorForm == null)
			GalviRo.textEditorForm = new TextEditorForm();
		return firstSync ? GalviRo.textEditorForm : back;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == GalviRo.ABORT_COMMAND) {
			// Set before switching screens, so run ignores whatever the exchange brings back
			// later.
			cancelled = true;
			GalviRo.display.setCurrent(next());
		}
	}
}
