/*
 * Requests the account balance on a background thread and shows the reply as an alert over the
 * credit form. start launches run on a new thread. run builds the request from a fixed code, a
 * delimiter, a seed, a second code and the end marker, then sends it through the shared socket.
 * The reply text goes to showBalance. Cancellation is checked before sending and after the reply,
 * so a cancelled task shows nothing.
 */
package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class BalanceTask extends AsyncTask implements Runnable {

	
	public final void start()
    {
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {        
        String text;
        try {
               if(cancelled)
                return;

              request = GalviRo.combine("6".getBytes(), GalviRo.combine(GalviRo.delim.getBytes(), GalviRo.combine(GalviRo.getSeed(4), GalviRo.combine("4".getBytes(), GalviRo.endChar.getBytes()))));
              response = GalviRo.socket3x.exchangeData(request, true);
              if(cancelled || response == null)
                                return;
              text = new String(response);
              showBalance(text);
       }catch (Exception exception) {
               if(cancelled)
                return;
               // The exception message is handed to the shared error display, with the credit form
               // as the screen to return to.
               ServerConnection.showError(exception.getMessage(), GalviRo.creditForm);
               return;
       }
    }
	
	private void showBalance(final String response)
    {
		try {
            // An empty reply counts as an unknown response rather than a zero balance.
            if (response.equals("")) {
                GalviRo.showUnknRespError(GalviRo.creditForm);
            } else {
                GalviRo.showAlert("", "Your balance is " + response, AlertType.INFO, GalviRo.creditForm, Alert.FOREVER);
            }
        }catch(Exception exception){
            if(cancelled)
                return;
            
            GalviRo.showUnknRespError(GalviRo.creditForm);
        }
    } 
}
