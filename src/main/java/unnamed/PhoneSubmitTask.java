/*
 * Submits a phone number on a background thread and routes the user by the server's reply.
 * submitPhone trims and stores the number, shows the busy screen and starts run. run sends a code,
 * a delimiter, the number and the end marker, and handleRoutingReply chooses the next screen. A
 * reply starting with '0' is an error. "1" opens the new-customer form, "2" the PIN form and "3"
 * the existing-customer form; any other reply shows a network error.
 */
package unnamed;

import galviro.GalviRo;

import frontend.ExistingCustomerForm;
import frontend.NewCustomerForm;
import frontend.VerifyPINForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class PhoneSubmitTask extends NetworkTask implements Runnable {

	public PhoneSubmitTask() {
		super(2);
	}

	public final synchronized void submitPhone(String number) {
		GalviRo.busy.setMessage(GalviRo.busyText);
		GalviRo.display.setCurrent(GalviRo.busy);
		GalviRo.phoneNo = number.trim();
		worker = new Thread(this);
		worker.start();
	}

	public final void run() {
		payload = GalviRo.combine("1".getBytes(), GalviRo.combine(
				GalviRo.delim.getBytes(), GalviRo.combine(GalviRo.phoneNo
						.trim().getBytes(), GalviRo.endChar.getBytes())));

		try {
			// true decodes the reply with the public key instead of the session key.
			exchange(true);
			if (cancelled || responseBytes == null)
				return;
			handleRoutingReply(new String(responseBytes));
		} catch (Exception exception) {
			if (cancelled)
				return;
			showError(exception.getMessage(), GalviRo.introForm);
		}

	}

	private static void handleRoutingReply(String s) {
		try {

			// Example: "0Number blocked" shows that text under an empty title, while a bare "0"
			// uses the default title and text. The mobile field is cleared either way.
			if (s.startsWith("0")) {

				String title = "";
				String msg = "";

				if (s.length() == 1) {
					title = "Invalid number";
					msg = "The mobile number is invalid. Please retry.";
				} else {
					msg = s.substring(1);
				}

				GalviRo.showAlert(title, msg, AlertType.ERROR,
						GalviRo.introForm, Alert.FOREVER);
				GalviRo.introForm.clearMobile();
			} else if (s.equals("1")) {
				GalviRo.newCustomerForm = new NewCustomerForm();
				NewCustomerForm.mobileNumberItem.setText("+"
						+ GalviRo.phoneNo);

				GalviRo.newCustomerForm.clearForm();
				GalviRo.display.setCurrent(GalviRo.newCustomerForm);
				// A failure to move focus is ignored, since the form is already current.
				try {
					GalviRo.display
							.setCurrentItem(GalviRo.newCustomerForm.firstNameField);
				} catch (Exception exception) {

				}
				// Each successful branch records whether a PIN is pending and drops the shared
				// intro form reference.
				GalviRo.store.setPinPending(false);
				GalviRo.introForm = null;
			} else if (s.equals("2")) {
				GalviRo.verifyPINForm = new VerifyPINForm();
				GalviRo.verifyPINForm.pinField.setString("");
				// Only the PIN path stores the phone number; PinVerifyTask falls back to it when
				// given no number.
				GalviRo.store.setPhoneNumber(GalviRo.phoneNo);
				GalviRo.display.setCurrent(GalviRo.verifyPINForm);

				try {
					GalviRo.display
							.setCurrentItem(GalviRo.verifyPINForm.pinField);
				} catch (Exception exception) {

				}
				GalviRo.store.setPinPending(true);
				GalviRo.introForm = null;
			} else if (s.equals("3")) {
				GalviRo.existingCustomerForm = new ExistingCustomerForm();
				ExistingCustomerForm.mobileNumberItem.setText("+"
						+ GalviRo.phoneNo.trim());
				GalviRo.display.setCurrent(GalviRo.existingCustomerForm);
				try {
					GalviRo.display
							.setCurrentItem(ExistingCustomerForm.passwordField);
				} catch (Exception exception) {

				}
				GalviRo.store.setPinPending(false);

				GalviRo.introForm = null;

			} else {
				GalviRo.showNetworkError(GalviRo.introForm);
			}
		} catch (Exception exception) {
			// Any exception while building the next screen shows an internal error over the intro
			// form.
			GalviRo.showInternalError(GalviRo.introForm);
		}
	}
}
