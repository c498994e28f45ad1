/*
 * Logs an existing customer in on a background thread. login trims and stores the phone number and
 * password, shows the busy screen, makes sure a session key exists and starts run. run builds the
 * login payload, including the session key and a seed, and sends it through exchange with
 * session-key reply decoding. handleLoginReply then acts on the first reply byte: '0' means
 * rejection, '1' with an 8-byte session ID means success, and anything else is an unknown
 * response.
 */
package unnamed;

import galviro.GalviRo;

import frontend.ExistingCustomerForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class LoginTask extends NetworkTask implements Runnable {

    public LoginTask() {
        super(2);
    }

    public final void login(String number, String pass) {
        GalviRo.busy.setMessage(GalviRo.busyText);
        GalviRo.display.setCurrent(GalviRo.busy);
        
        GalviRo.phoneNo = number.trim();
        password = pass.trim();
        // create a session key when none is stored yet
        if(GalviRo.store.getSessionKey() == null || new String(GalviRo.store.getSessionKey()).compareTo("-1") == 0 ) {
            ByteBlock sessionKey = SessionKeyFactory.generateSessionKey();

            GalviRo.store.setSessionKey(sessionKey.data);
        }
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
    	// The payload is assembled on the worker thread from the fields set in login, so the
    	// session key must already be stored.
    	payload = GalviRo.combine( "4".getBytes(),GalviRo.combine(GalviRo.delim.getBytes(), GalviRo.combine(GalviRo.phoneNo.getBytes(), GalviRo.combine(GalviRo.delim.getBytes(), GalviRo.combine(password.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),GalviRo.combine( GalviRo.store.getSessionKey(), GalviRo.combine(GalviRo.getSeed(4), GalviRo.combine("2".getBytes(), GalviRo.endChar.getBytes())))))))));
        try {
            // false makes exchange decrypt the reply with the stored session key.
            exchange(false);
            if (cancelled || responseBytes == null) {
                return;
            }
            handleLoginReply(responseBytes);
        } catch (Exception exception) {
            if (cancelled) {
                return;
            }
            showError(exception.getMessage(), GalviRo.existingCustomerForm);
            return;
        }
    }

    private static void handleLoginReply(byte reply[]) {
        if (reply[0] == '0') {
            try {
                GalviRo.display.setCurrentItem(ExistingCustomerForm.passwordField);
            } catch (Exception exception) {

            }
            // Example: the reply "0Locked" shows "Locked", while a bare "0" shows the default
            // text.
            String message = reply.length > 1 ? (new String(reply)).substring(1) : "Invalid password. Please try again.";
            GalviRo.showAlert("", message, AlertType.ERROR, GalviRo.existingCustomerForm, Alert.FOREVER);
            ExistingCustomerForm.passwordField.setString("");
            return;
        }
        // Success needs exactly nine bytes: the marker plus eight ID bytes. These are copied into
        // the shared session ID and saved before moving on.
        if (reply[0] == '1' && reply.length == 9) {
            GalviRo.sessionID = new byte[8];
            for (int i = 1; i < 9; i++) {
                GalviRo.sessionID[i - 1] = reply[i];
            }
            GalviRo.store.setSessionID(GalviRo.sessionID);

            new AccountSyncForm(false, true, false, false, false, "", "");
            // The shared existing-customer form reference is dropped after a successful login.
            GalviRo.existingCustomerForm = null;
            return;
        }
        GalviRo.showUnknRespError(GalviRo.existingCustomerForm);
    }

    public String password;
}
