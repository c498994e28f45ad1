/*
 * startWorker puts run on a new thread. run sends request 7 over GalviRo.socket3x and turns the
 * reply into the purchase choice screen or an alert over the credit form.
 */
package unnamed;

import galviro.GalviRo;

import frontend.CreditPurchaseChoiceForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Asks the server for the ways to buy credit (request 7) and shows them as the purchase menu.
 */
public final class CreditPurchaseTask extends AsyncTask implements Runnable {

	public final void startWorker() {
		worker = new Thread(this);
		worker.start();
	}

	public final void run() {
		try {
			if (cancelled)
				return;
			// The request is "7", the delimiter, four bytes from GalviRo.getSeed and the end
			// marker, joined with GalviRo.combine.
			request = GalviRo.combine("7".getBytes(), GalviRo.combine(GalviRo.delim.getBytes(),
					GalviRo.combine(GalviRo.getSeed(4), GalviRo.endChar.getBytes())));
			response = GalviRo.socket3x.exchangeData(request, true);
			// A cancel while the exchange is waiting leaves the screen alone, and a null reply
			// also ends here with no alert.
			if (cancelled || response == null)
				return;
			String reply = new String(response);
			// "1" is followed by the options, one a field; "0" by a message
			if (reply.startsWith("1")) {
				String[] fields = GalviRo.split(reply, GalviRo.delim.charAt(0));
				// The leading "1" field is dropped, so a reply that splits into four fields gives
				// three options.
				String[] options = new String[fields.length - 1];
				System.arraycopy(fields, 1, options, 0, options.length);
				GalviRo.crePurChoiceForm = new CreditPurchaseChoiceForm(options);
				GalviRo.display.setCurrent(GalviRo.crePurChoiceForm);
			} else if (reply.startsWith("0")) {
				GalviRo.showAlert("", reply.substring(1), AlertType.ERROR, GalviRo.creditForm, Alert.FOREVER);
			} else {
				GalviRo.showUnknRespError(GalviRo.creditForm);
			}
		} catch (Exception exception) {
			if (cancelled)
				return;
			ServerConnection.showError(exception.getMessage(), GalviRo.creditForm);
		}
	}
}
