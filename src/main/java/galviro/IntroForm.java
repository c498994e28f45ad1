/*
 * Asks for the user's mobile number when no session is stored and hands it to a PhoneSubmitTask.
 * Continue, from the field or the form, runs submitMobile, which normalizes and checks the number,
 * switches to the shared busy screen with this form as its listener, and starts the task. Commands
 * from that busy screen come back here, where ABORT_COMMAND cancels the task; Exit sets the shared
 * kill flag.
 */
package galviro;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.PhoneSubmitTask;

public class IntroForm extends Form implements CommandListener, ItemCommandListener
{
	public PhoneSubmitTask phoneSubmitTask;
	
	public Command continueCommand;
	public Command exitCommand;
	
	public TextField mobileField;
	
	public IntroForm()
	{
		super(GalviRo.AppName);
		try
		{
			continueCommand = new Command("Continue", Command.OK, 1);
			exitCommand = new Command("Exit", Command.EXIT, 2);
			
			addCommand(exitCommand);
			// On the form too: MicroEmulator shows no item commands on its soft keys.
			addCommand(continueCommand);
			
			mobileField = new TextField("Mobile number", "", 16, TextField.PHONENUMBER);
			mobileField.addCommand(continueCommand);
			mobileField.setItemCommandListener(this);
			append(mobileField);
			
			append(new StringItem("International format only e.g. 447000000000", ""));
			
			setCommandListener(this);
			try
			{
				// A failure to focus the field is ignored; the form stays usable.
				GalviRo.display.setCurrentItem(mobileField);
			}
			catch(Exception error)
			{
			}
		}
		catch(Exception error)
		{

		}
	}
	
	public void commandAction(Command command, Displayable next)
	{
		if(command == continueCommand)
		{
			submitMobile();
		}
		else if(command == exitCommand)
		{
			// Only raises the flag; GalviRo's watchdog acts on it within about a second.
			GalviRo.kill = true;
		}
		else if(command == GalviRo.ABORT_COMMAND)
		{
			try
			{
				// Returning to this form first means the user leaves the busy screen even if
				// cancelling fails.
				GalviRo.display.setCurrent(this);
				// If phoneSubmitTask is already null, the resulting exception is caught and the
				// task stays cleared.
				phoneSubmitTask.cancel();
				phoneSubmitTask = null;
			}
			catch(Exception error)
			{
				phoneSubmitTask = null;
			}
		}
	}
	
	public void commandAction(Command command, Item next)
	{
		if(next == mobileField && command == continueCommand)
		{
			submitMobile();
		}
	}
	
	public final void submitMobile()
	{
		try
		{
			String mobile = mobileField.getString();
			
			mobile = GalviRo.validateMobile(mobile, this);
			if(mobile == null)
				return;
			
			// After validateMobile has stripped "00" and "+", a remaining leading 0 is refused,
			// since the number must be in international form.
			if(mobile.charAt(0) == '0')
			{
				GalviRo.showAlert("", "Mobile number cannot begin with '0'.", 
						AlertType.ERROR, this, Alert.FOREVER);
				return;
			}
			
			// The field shows the normalized number, so a retry starts from what was submitted.
			mobileField.setString(mobile);
			
			// Commands on the busy screen now reach this form's commandAction.
			GalviRo.busy.setCommandListener(this);
			GalviRo.busy.setMessage(GalviRo.busyText);
			GalviRo.display.setCurrent(GalviRo.busy);
			
			phoneSubmitTask = new PhoneSubmitTask();
			phoneSubmitTask.submitPhone(mobile);
		}
		catch(Exception error)
		{
			GalviRo.showAlert("", "Fatal Error.", 
					AlertType.ERROR, this, Alert.FOREVER);
		}
	}
	
	public final void clearMobile()
	{
		mobileField.setString("");
	}
}
