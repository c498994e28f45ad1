/*
 * Collects sign-up details and validates them in a fixed order, showing an error alert for the
 * first field that fails and staying on the form. Once every check passes, the shared busy screen
 * is shown with this form as its listener, so its abort command returns here, and a
 * RegistrationTask is started. Back returns to the intro form, creating it on first use and
 * clearing its mobile entry. clearForm empties the inputs and unticks the terms box; the mobile
 * number item is left as it is.
 */
package frontend;

import galviro.GalviRo;
import galviro.IntroForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.RegistrationTask;

public class NewCustomerForm extends Form implements CommandListener {
	public TextField firstNameField, lastNameField, emailField, passwordField, verifyPasswordField;
	public ChoiceGroup termsGroup;
	/**
	 * Static, so it is reached through the class, and each new instance replaces it.
	 */
	public static StringItem mobileNumberItem;	
	public Command submitCommand, backCommand;
	public RegistrationTask registrationTask;
	
	public NewCustomerForm() {
		super("Registration");
		mobileNumberItem = new StringItem("Mobile Number","");
		firstNameField = new TextField("First Name" , "", 20, TextField.ANY);
		lastNameField = new TextField("Last Name" , "", 20, TextField.ANY);
		emailField = new TextField("Email Address" , "", 40, TextField.EMAILADDR);
		passwordField = new TextField("Password (Min 5 chars)" , "", 16, TextField.PASSWORD);
		verifyPasswordField = new TextField("Verify Password (Min 5 chars)" , "", 16, TextField.PASSWORD);		
		termsGroup = new ChoiceGroup("I agree to the terms set out at www.brightwave.example/tc/", Choice.MULTIPLE);		
		termsGroup.append("Yes", null);

		submitCommand = new Command("Submit", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);

		this.append(mobileNumberItem);
		this.append(firstNameField);
		this.append(lastNameField);
		this.append(emailField);
		this.append(passwordField);
		this.append(verifyPasswordField);		
		this.append(termsGroup);

		addCommand(submitCommand);
		addCommand(backCommand);

		setCommandListener(this);
	}
	
	public void commandAction(Command cmd, Displayable disp) {		
		// The intro form is built lazily here because GalviRo.introForm may still be null.
		if (cmd == backCommand) {
			if (GalviRo.introForm == null)
				GalviRo.introForm = new IntroForm();
			GalviRo.introForm.clearMobile();			
			GalviRo.display.setCurrent(GalviRo.introForm);
		}else if (cmd == submitCommand) {			
			if (firstNameField.getString().length() < 1) {
				GalviRo.showAlert("", "First Name must be at least 5 characters.", AlertType.ERROR, this, Alert.FOREVER);				
			}else if (lastNameField.getString().length() < 1 ) {
				GalviRo.showAlert("", "Last Name must be at least 5 characters.", AlertType.ERROR, this, Alert.FOREVER);				
			}else if (emailField.getString().length() < 6 || (!isValidEmail(emailField.getString()))) {
				GalviRo.showAlert("", "E-mail address is invalid.", AlertType.ERROR, this, Alert.FOREVER);
			}else if (passwordField.getString().length() < 5 ||
					verifyPasswordField.getString().length() < 5) {
				GalviRo.showAlert("", "Password should be at least 5 characters.", AlertType.ERROR, this, Alert.FOREVER);
			}else if (passwordField.getString().compareTo(verifyPasswordField.getString()) != 0) {
				GalviRo.showAlert("", "Passwords do not match! Please retry.", AlertType.ERROR, this, Alert.FOREVER);
			}else if (!termsGroup.isSelected(0)) {
				GalviRo.showAlert("", "You must accept the terms and conditions to use Brightwave, found here: www.brightwave.example/tc/", AlertType.ERROR, this, Alert.FOREVER);
			}else{
				// The busy screen's listener is switched to this form so that ABORT_COMMAND lands
				// in this method.
				GalviRo.busy.setCommandListener(this);
				GalviRo.busy.setMessage(GalviRo.busyText);
				GalviRo.display.setCurrent(GalviRo.busy);
				
				registrationTask = new RegistrationTask();				
				// All values are trimmed, the phone number coming from GalviRo.phoneNo rather
				// than from the displayed item.
				registrationTask.register(GalviRo.phoneNo.trim(),
						firstNameField.getString().trim(), lastNameField.getString().trim(),
						emailField.getString().trim(), passwordField.getString().trim());
			}
		}else if (cmd == GalviRo.ABORT_COMMAND) {
			// A null registrationTask makes cancel throw; the catch still leaves the field null
			// and the form already shown.
			try {				
				GalviRo.display.setCurrent(this);
				registrationTask.cancel();
				registrationTask = null;
			} catch (Exception ex) {
				registrationTask = null;
			}				
		}
	}
	
	/**
	 * Returns true as soon as a '.' appears anywhere after an '@', so "x@.y" passes and "a.b@c"
	 * fails; null or empty input is false.
	 */
	private static boolean isValidEmail(String email) {		
		try{
			if (email == null || email.length() < 1) return false;			
			byte[] b = email.getBytes();
			boolean foundAt = false;
			for (int cnt = 0; cnt < b.length; cnt++) {
				if (b[cnt] == '@') foundAt = true;
				if (foundAt && b[cnt] == '.') return true;
			}
		}catch (Exception e){}				
		return false;
	}
	
	public final void clearForm() {
		firstNameField.setString("");
		lastNameField.setString("");
		emailField.setString("");
		passwordField.setString("");
		verifyPasswordField.setString("");		
		// Unticks the only terms choice.
		termsGroup.setSelectedIndex(0, false);
	}
}
