/*
 * Sends a registration request on a background thread and turns the server's reply into screens.
 * register builds a delimited payload starting with "2", records the phone number and starts run.
 * run calls exchange and routes the reply text. A reply starting with "0" shows an error, exactly
 * "1" marks the store registered and opens PIN verification, and anything else shows an internal
 * error.
 */
package unnamed;

import galviro.GalviRo;

import frontend.VerifyPINForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Registers a new user at the server.
 */
public final class RegistrationTask extends NetworkTask implements Runnable {

    public String phoneNumber;

    public RegistrationTask() {
        super(2);
    }

    public final void register(String phone, String firstName, String lastName, String email, String password) {
        phoneNumber = phone;
        // The fields are joined by GalviRo.delim and closed with GalviRo.endChar, then turned into
        // bytes with the platform default encoding.
        payload =
                ("2" + GalviRo.delim + phone + GalviRo.delim + firstName +
                        GalviRo.delim + lastName + GalviRo.delim + email +
                        GalviRo.delim + password + GalviRo.endChar).getBytes();

        // Trigger the registration that runs in another thread.
        GalviRo.store.setPhoneNumber(phone);
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        try {
            exchange(true);

            // After cancellation, or with no response, run returns without touching the UI;
            // exceptions after cancellation are ignored too.
            if (cancelled) return;
            if (responseBytes == null) return;

            handleResponse(new String(responseBytes));
        } catch (Exception e) {
            if (cancelled) return;

            ServerConnection.showError(e.getMessage(), GalviRo.newCustomerForm);
        }
    }

    private void handleResponse(String response) {
        // A bare "0" gets a generic message; otherwise the text after the "0" is shown, so
        // "0Taken" shows "Taken".
        if (response.startsWith("0")) {
            if (response.length() == 1) {
                GalviRo.showAlert("Signup Error", "Could not perform registration, please retry.", AlertType.ERROR, GalviRo.newCustomerForm, Alert.FOREVER);
            } else {
                GalviRo.showAlert("Signup Error", response.substring(1), AlertType.ERROR, GalviRo.newCustomerForm, Alert.FOREVER);
            }
        } else if (response.equals("1")) {
            // Only the exact reply "1" counts as success; "1" followed by more text falls to the
            // internal error branch.
            GalviRo.store.setRegistered(true);

            if (GalviRo.verifyPINForm == null) {
                GalviRo.verifyPINForm = new VerifyPINForm();
            }
            GalviRo.phoneNo = phoneNumber;
            GalviRo.store.setPhoneNumber(phoneNumber);
            GalviRo.display.setCurrent(GalviRo.verifyPINForm);

            GalviRo.existingCustomerForm = null;
        } else {
            GalviRo.showInternalError(GalviRo.newCustomerForm);
        }
    }
}
