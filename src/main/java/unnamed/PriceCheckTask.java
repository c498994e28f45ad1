/*
 * Asks the server for the cost of sending an SMS to one number and reports it in an alert over the
 * price-check form. checkPrice stores the number and starts a worker thread; run sends the request
 * and passes the reply text to showPrice.
 */
package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class PriceCheckTask extends AsyncTask implements Runnable {

    public String number = "";

    public final void checkPrice(String number) {

        try {
        this.number = number;
        worker = new Thread(this);
        worker.start();
        } catch (Exception e)
        {
        }
        
    }

    public final synchronized void run()
    {

        try {

            if (cancelled) return;

            // The request is "8", delim, the trimmed number, then endChar.
            request = GalviRo.combine("8".getBytes(), GalviRo.combine(GalviRo.delim.getBytes(),
            GalviRo.combine(number.trim().getBytes(), GalviRo.endChar.getBytes())));
            super.response = GalviRo.socket3x.exchangeData(request, true);
            
            // Checking again after the blocking exchange stops a task that was cancelled in the
            // meantime from showing anything.
            if (cancelled) return;
            if (super.response == null) return;			
            showPrice(new String(super.response));

        } catch (Exception e)
        {
            if (cancelled) return;
            ServerConnection.showError(e.getMessage(), GalviRo.priceCheckForm);
            return;
        }

    }

    private void showPrice(String response)
    {

        try {
        // The first character selects the outcome: "1" prefixes a price and "0" prefixes a server
        // message. Anything else, including an empty reply, is reported as unknown.
        if (response.startsWith("1")) {
            GalviRo.showAlert("","The cost of sending SMS to " + number + " is " + response.substring(1),AlertType.INFO,GalviRo.priceCheckForm,Alert.FOREVER);
            return;
        }
        else if (response.startsWith("0")) {
            GalviRo.showAlert("", response.substring(1), AlertType.WARNING, GalviRo.priceCheckForm,Alert.FOREVER);
            return;
        } else
        {
            GalviRo.showUnknRespError(GalviRo.priceCheckForm);
            return;
        }
        } catch (Exception e)
        {
            if (cancelled) return;
            GalviRo.showUnknRespError(GalviRo.priceCheckForm);
            return;
        }

    }

}
