/*
 * A login screen with a mobile number label and a password field. OK checks the password locally
 * and then passes the trimmed phone number and password to a LoginTask behind the shared busy
 * screen. Because the busy screen's listener is set to this form, its abort cancels that task.
 * Back builds a fresh IntroForm. The two item fields are static, so each new instance replaces
 * them for every instance.
 */
package frontend;

import galviro.GalviRo;
import galviro.IntroForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.LoginTask;

public class ExistingCustomerForm extends Form implements CommandListener
{    
    public static TextField passwordField;
    public static StringItem mobileNumberItem;
    public Command backCommand;
    private LoginTask loginTask;  	

    /**
     * Builds the login form with the mobile number and password fields.
     */
    public ExistingCustomerForm() {
        super(GalviRo.AppName);
        mobileNumberItem = new StringItem("Mobile Number","");
        passwordField = new TextField("Enter password", "", 16, TextField.PASSWORD);        
	backCommand = new Command("Back", Command.BACK, 2);
	
        this.append(mobileNumberItem);
        this.append(passwordField);
	this.addCommand(GalviRo.okButton);
	this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Called by the system when the commands are clicked
     */
    public void commandAction(Command c, Displayable d) {
	if(c == backCommand) {
	    GalviRo.introForm = new IntroForm();
	    GalviRo.display.setCurrent(GalviRo.introForm);
	    return;
	}

	if(c == GalviRo.okButton) { 
	    login();
	    
	} else if(c == GalviRo.ABORT_COMMAND) {
	    try {
		GalviRo.display.setCurrent(this);
		// If no task exists, the call throws, and the catch still clears the reference.
		loginTask.cancel();
		loginTask = null;
	    }catch(Exception e){
		loginTask = null;
	    }	
	}
    }

    /**
     * Do a simple client-side check to ensure that:
     * Password is not blank
     * Password is at least 5 characters long
     * Then try to log in.
     */
    public final void login()  {
	try{
	    // Trimming first means text made only of spaces counts as blank.
	    if (passwordField.getString().trim().compareTo("") == 0) {
		GalviRo.showAlert("", "Please enter a password and then retry.", AlertType.ERROR, this, Alert.FOREVER);
		return;
	    }
	
	    // This length includes any surrounding spaces, while the login call below sends the
	    // trimmed value.
	    if (passwordField.getString().length() < 5) {
		GalviRo.showAlert("", "Password must be at least 5 characters.", AlertType.ERROR, this, Alert.FOREVER);
		return;
	    }
	
	    // try to log in
	    GalviRo.display.setCurrent(GalviRo.busy);
            GalviRo.busy.setMessage(GalviRo.busyText);
	    // The busy screen's listener is set here so that its abort command reaches this form's
	    // commandAction.
	    GalviRo.busy.setCommandListener(this);
	    loginTask = new LoginTask();
	
	    // Any exception, including one from a null phone number, is swallowed while the busy
	    // screen stays up.
	    loginTask.login(GalviRo.phoneNo.trim(), passwordField.getString().trim());
	  }catch(Exception e){}
    }

}
