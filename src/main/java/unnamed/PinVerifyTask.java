/*
 * Verifies a PIN, or sends an action code instead, on a background thread. startVerify picks the
 * phone number, sets either the PIN with code "0" or the fixed PIN "0000" with the given code,
 * makes sure a session key exists and starts run. run sends these together with the session key
 * and a seed. handleVerifyReply treats '0' as rejection, '1' plus eight bytes as success with a
 * new session ID, and '2' as a resent PIN.
 */
package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class PinVerifyTask extends NetworkTask implements Runnable {

	public PinVerifyTask() {
		super(2);
		pin = "";
		code = "0";
	}

	public final void startVerify(String number, String pinValue, String codeValue) {
		phone = number;
		// A null or empty number falls back to the stored phone number.
		if (phone == null || phone.equals(""))
			phone = GalviRo.store.getPhoneNumber();

		// code stays "0" from the constructor unless a non-zero code is given; codeValue must not
		// be null. Example: code "1" sends "0000" followed by "1".
		if (codeValue.equals("0"))
			pin = pinValue;
		else {
			pin = "0000";
			code = codeValue;
		}
		// create a session key when none is stored yet
		if (GalviRo.store.getSessionKey() == null
				|| new String(GalviRo.store.getSessionKey()).compareTo("-1") == 0) {
			ByteBlock sessionKey = SessionKeyFactory.generateSessionKey();

			GalviRo.store.setSessionKey(sessionKey.data);
		}
		worker = new Thread(this);
		worker.start();
	}

	public final void run() {

		// PIN and code are joined with no delimiter, so "1234" with "0" becomes "12340".
		String s = "3" + GalviRo.delim + phone + GalviRo.delim + pin + code;

		payload = GalviRo.combine(s.getBytes(), GalviRo.combine(GalviRo.store.getSessionKey(),
				GalviRo.combine(GalviRo.getSeed(4), GalviRo.combine("1".getBytes(),
						GalviRo.endChar.getBytes()))));

		try {
			exchange(false);

			if (cancelled || responseBytes == null)
				return;
			handleVerifyReply(responseBytes);
			return;
		} catch (Exception exception) {

			if (cancelled)
				return;

			showError(exception.getMessage(), GalviRo.verifyPINForm);
		}

		return;
	}

	private static void handleVerifyReply(byte reply[]) {

		if (reply[0] == '0') {
			String message = reply.length > 1 ? (new String(reply)).substring(1)
					: "Invalid PIN, or number already verified.";
			GalviRo.showAlert("", message, AlertType.ERROR, GalviRo.verifyPINForm,
					Alert.FOREVER);
			// Rejection and resend both keep the PIN pending; only success clears it.
			GalviRo.store.setPinPending(true);
			return;
		}
		if (reply[0] == '1' && reply.length == 9) {
			GalviRo.sessionID = new byte[8];
			for (int j = 1; j < 9; j++) {
				GalviRo.sessionID[j - 1] = reply[j];
			}
			GalviRo.store.setSessionID(GalviRo.sessionID);

			GalviRo.store.setPinPending(false);

			new AccountSyncForm(false, true, false, false, false, "", "");
			GalviRo.verifyPINForm = null;
			return;
		}
		if (reply[0] == '2') {
			GalviRo.showAlert("", "PIN re-sent.", AlertType.CONFIRMATION,
					GalviRo.verifyPINForm, Alert.FOREVER);
			GalviRo.store.setPinPending(true);
			return;

		}
		GalviRo.showUnknRespError(GalviRo.verifyPINForm);
		return;
	}

	public String phone;
	public String pin;
	public String code;
}
