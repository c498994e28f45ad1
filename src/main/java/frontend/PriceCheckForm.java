/*
 * Takes one mobile number and starts a price check for it. The submit command sits on both the
 * screen and the text field, and the two commandAction methods handle Submit, Back and abort
 * alike. submit stops when GalviRo.validateMobile returns null; otherwise it stores the returned
 * number back in the field, shows the busy screen with this form as its listener and starts a
 * PriceCheckTask. Abort returns to this form and cancels any running task.
 */
package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.PriceCheckTask;

public class PriceCheckForm extends Form implements CommandListener, ItemCommandListener {	
	public TextField mobileField;
	public Command submitCommand, backCommand;
	public PriceCheckTask priceCheckTask;
	
	public PriceCheckForm() {
		super("Price Check");
		// TextField constructor - (String label, String text, int maxSize, int constraints)
		mobileField = new TextField("Mobile number:", "", 16, TextField.PHONENUMBER);
		submitCommand = new Command("Submit", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.BACK, 2);

		this.append(mobileField);
		String warning =  "International format only e.g. 447000000000";
		StringItem stringItem = new StringItem(warning, "");
		this.append(stringItem);

		// Also adding Submit to the field lets it be chosen while the field has focus, handled by
		// the Item variant below.
		mobileField.addCommand(submitCommand);			
		mobileField.setItemCommandListener(this);
		addCommand(submitCommand);
		addCommand(backCommand);
		setCommandListener(this);		
	}
	
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == submitCommand) {
			submit();
		} else if (cmd == backCommand) {			
			GalviRo.display.setCurrent(GalviRo.creditForm);
		}else if (cmd == GalviRo.ABORT_COMMAND) {
			GalviRo.display.setCurrent(this);
			// A second abort finds no task.
			if (priceCheckTask != null)
				priceCheckTask.cancel();
			priceCheckTask = null;
		}		
	}
	
	public void commandAction(Command cmd, Item arg1) {
		if (cmd == submitCommand) {
			submit();
		} else if (cmd == backCommand) {
			GalviRo.display.setCurrent(GalviRo.creditForm);
		}else if (cmd == GalviRo.ABORT_COMMAND) {
			GalviRo.display.setCurrent(this);
			if (priceCheckTask != null)
				priceCheckTask.cancel();
			priceCheckTask = null;
		}		
	}
	
	public final void submit() {
		String tmp = GalviRo.validateMobile(mobileField.getString(), this);
		// A null result means the number failed validation, so no busy screen or task is started.
		if (tmp == null) return;
		// The validated number replaces what was typed, and that field value is what checkPrice
		// receives.
		mobileField.setString(tmp);
		// Pointing the busy screen's listener at this form lets ABORT_COMMAND reach the abort
		// branch.
		GalviRo.busy.setCommandListener(this);
		GalviRo.busy.setMessage(GalviRo.busyText);
		GalviRo.display.setCurrent(GalviRo.busy);

		priceCheckTask = new PriceCheckTask();
		priceCheckTask.checkPrice(mobileField.getString());
	}
}
