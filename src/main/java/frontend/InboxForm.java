/*
 * Shows received messages and delivery reports as an implicit list, and handles the list's
 * commands and the confirmation alerts it raises. populateList rebuilds every row from
 * GalviRo.incMessage.messages, so after any change to that vector the list is repopulated. Open,
 * reply and delete act on the row index from getSelectedIndex. Delete and delete-all each put up
 * an alert whose commands come back to commandAction. showIncomingAlert and refreshUnreadAlert
 * build or update the alert stored in the shared alert field.
 */
package frontend;

import galviro.GalviRo;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.MessageFields;
import unnamed.MessageViewForm;

/**
 * Inbox list whose entries mirror GalviRo.incMessage.messages one to one; list index is used
 * directly as the message index, so both must stay in the same order.
 */
public class InboxForm extends List implements CommandListener{
	public Command openCommand = new Command("Open", Command.OK, 1);
	public Command backCommand = new Command("Back", Command.BACK, 1);
	public Command replyCommand = new Command("Reply", Command.ITEM, 2);
	public Command deleteCommand = new Command("Delete", Command.ITEM, 4);
	/**
	 * Created only when showIncomingAlert or the delete paths build their alerts; until then they
	 * are null.
	 */
	public Command yesCommand, noCommand, cancelCommand;
	public Command deleteAllCommand = new Command("Delete all", Command.ITEM, 5);
	public Command okCommand, cancelAllCommand;
	/**
	 * Holds whichever alert was built last: a delete confirmation, a delete-all confirmation or
	 * the incoming-message prompt.
	 */
	public Alert alert;

	public InboxForm() {
		super("Inbox", Choice.IMPLICIT);
		setSelectCommand(openCommand);
		// Added too, as setSelectCommand does on a phone: MicroEmulator's does not.
		addCommand(openCommand);
		addCommand(backCommand);
		addCommand(replyCommand);
		addCommand(deleteCommand);
		addCommand(deleteAllCommand);
		
		setCommandListener(this);
	}
	
	public void commandAction(Command cmd, Displayable disp){
		// Taken before dispatch, so the confirm commands of the alerts also act on the row
		// selected in this list.
		int index = getSelectedIndex();
		if (cmd == openCommand){
			if (index != -1){
				setSelectedIndex(index, true);
				MessageViewForm view = new MessageViewForm((MessageFields)GalviRo.incMessage.messages.elementAt(index));
				view.messageIndex = index;
				GalviRo.display.setCurrent(view);
				// Compares icon references: only rows drawn with the unread image are marked read,
				// in both the store and the row's icon.
				if (getImage(index) == GalviRo.MSG_UNREAD){
					GalviRo.incMessage.markRead(index);
					set(index, getString(index), GalviRo.MSG_READ);
				}
			}
		}else if (cmd == replyCommand){
			if (index != -1){
				// Only a sender from which parseNumber gets a non-empty number opens the editor;
				// otherwise Reply does nothing.
				String tmpAddress = MessageViewForm.parseNumber(new String(
						((MessageFields)GalviRo.incMessage.messages.elementAt(index)).sender));
				if (tmpAddress != null && !tmpAddress.equals("")){
					// Editor setup runs before focus is moved to the message field; display errors
					// there are swallowed.
					GalviRo.textEditorForm.reset(false);
					TextEditorForm.recipientField.setString(tmpAddress);
					try{
						GalviRo.display.setCurrent(GalviRo.textEditorForm);
						GalviRo.display.setCurrentItem(TextEditorForm.messageField);
					}catch (Exception e){}
				}
			}
		}else if (cmd == deleteCommand){
			if (index != -1){
				// A fresh Cancel command is made for each confirmation, and the alert returns to
				// this list when dismissed.
				cancelCommand = new Command("Cancel", Command.CANCEL, 2);
				alert = new Alert("", "Delete message?", null, AlertType.WARNING);
				alert.addCommand(GalviRo.okButton);
				alert.addCommand(cancelCommand);
				alert.setCommandListener(this);
				GalviRo.display.setCurrent(alert, this);
			}
		}else if (cmd == deleteAllCommand){
			// Requires a selected row as well as a non-empty list before asking.
			if (index != -1){
				if (size() > 0){
					alert = new Alert("", "Delete all messages?", null, AlertType.WARNING);
					okCommand = new Command("OK", Command.OK, 1);
					cancelAllCommand = new Command("Cancel", Command.CANCEL, 2);
					alert.addCommand(okCommand);
					alert.addCommand(cancelAllCommand);
					alert.setCommandListener(this);
					GalviRo.display.setCurrent(alert, this);					
				}
			}
		}else if (cmd == okCommand){
			// After all messages are cleared the editor is shown, not the empty inbox.
			GalviRo.incMessage.clear();
			GalviRo.incMessForm.populateList();
			GalviRo.display.setCurrent(GalviRo.textEditorForm);			
		}else if (cmd == cancelAllCommand){
			GalviRo.display.setCurrent(GalviRo.incMessForm);			
		}else if (cmd == GalviRo.okButton){
			// The shared okButton confirms a single delete; with no rows left the editor is shown
			// instead of the inbox.
			if (index != -1){
				GalviRo.incMessage.removeMessage(index);
				GalviRo.incMessForm.populateList();
				if (size() > 0)
					GalviRo.display.setCurrent(GalviRo.incMessForm);
				else
					GalviRo.display.setCurrent(GalviRo.textEditorForm);
			}
		}else if (cmd == cancelCommand){
			GalviRo.display.setCurrent(GalviRo.incMessForm);
		}else if (cmd == backCommand){
			GalviRo.display.setCurrent(GalviRo.textEditorForm);
		}else if (cmd == yesCommand){			
			populateList();
			GalviRo.display.setCurrent(this);			
		}else if (cmd == this.noCommand){
			populateList();
			GalviRo.display.setCurrent(GalviRo.textEditorForm);			
		}
	}
	
	public final void refreshUnreadAlert(){
		if (alert != null){
			int unread = GalviRo.incMessage.countUnread();
			// Nothing changes when no alert has been built yet or no messages are unread.
			if (unread > 0){
				String tmp = "messages";
				if (unread == 1) tmp = "message";
				alert.setString("You have " + unread + " new " + tmp + ". Open?");
				populateList();
			}
		}
	}
	
	public final void showIncomingAlert(boolean showAlert){
		if (showAlert){
			yesCommand = new Command("Yes", Command.BACK, 1);
			noCommand = new Command("No", Command.CANCEL, 2);
			int unread = GalviRo.incMessage.countUnread();
			String tmp = "You have ";
			// A count of zero still reads "a new message", so the prompt never says zero.
			if (unread == 0){
				tmp += "a new message";
			}else if (unread > 0){
				String msgString = "messages";
				if (unread == 1) msgString = "message";
				tmp += unread + " new " + msgString;
			}
			tmp = tmp + ". Open?";
			alert = new Alert("Incoming message", tmp, null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(yesCommand); alert.addCommand(noCommand);
			alert.setCommandListener(this);
			// The current screen is passed as the alert's next screen; Yes shows the inbox and No
			// the editor, both after a repopulate.
			GalviRo.display.setCurrent(alert, GalviRo.display.getCurrent());
			populateList();
		}else{
			populateList();
			GalviRo.display.setCurrent(GalviRo.incMessForm);
		}
	}
	
	/**
	 * Maps a delivery report status code to a sentence; any code other than 1, 2, 3 or 5 gives the
	 * unknown-status text.
	 */
	public static String describeStatus(String status){
		String tmp = "Message ";
		if (status.equals("1")) tmp += "delivered successfully.";
		else if (status.equals("2")) tmp += "has been buffered.";
		else if (status.equals("3")) tmp += "has failed.";
		else if (status.equals("5")) tmp += "has expired.";
		else tmp += "has an unknown status.";
		return tmp;
	}
	
	public final void populateList(){
		// Every row is rebuilt from the vector; row i shows element i after any null entries are
		// removed.
		deleteAll();
		setFitPolicy(List.TEXT_WRAP_ON);
		Vector incomingMessages;
		if ( (incomingMessages  = GalviRo.incMessage.messages) != null && incomingMessages.size() > 0 ){
			MessageFields tmpMessage = null;
			String tmp1, tmp2;
			for (int cnt = 0; cnt < incomingMessages.size(); cnt++){
				if ( (tmpMessage = (MessageFields)incomingMessages.elementAt(cnt)) != null){
					tmp1 = new String(tmpMessage.sender);
					tmp2 = new String(tmpMessage.text);
					// A sender longer than 12 characters is cut to 12 plus "...", and message text
					// to 16 plus "...".
					if (tmp1.length() > 12) tmp1 = tmp1.substring(0, 12) + "...";
					// '1' marks a text message, anything else a delivery report
					if (tmpMessage.openChar == '1'){
						if (tmp2.length() > 16) tmp2 = tmp2.substring(0, 16) + "...";
						// closeChar '0' selects the unread icon; any other value shows as read.
						if (tmpMessage.closeChar == '0'){
							append(tmp1 + "\n" + tmp2, GalviRo.MSG_UNREAD);
						}else{
							append(tmp1 + "\n" + tmp2, GalviRo.MSG_READ);
						}
					}else{						
						// Status text is always cut at 16 characters, e.g. "Message delivered
						// successfully." becomes "Message delivere...".
						append(tmp1 + "\n" + describeStatus(tmp2).substring(0, 16) + "...", GalviRo.DEL_REPORT);
					}
				}else{
					// Dropping a null shifts later elements down, so cnt is looked at again.
					incomingMessages.removeElementAt(cnt--);
				}
			}
			try{
				// If null removal left the list empty, selecting row 0 throws
				// IndexOutOfBoundsException, which the catch absorbs.
				setSelectedIndex(0, true);setSelectedIndex(0, false);
			}catch (Exception e){}
		}else{
			// With no messages the editor is shown rather than an empty inbox.
			GalviRo.display.setCurrent(GalviRo.textEditorForm);
		}
	}
}
