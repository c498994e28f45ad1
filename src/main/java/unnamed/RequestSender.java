/*
 * Sends a payload from the caller to the server on a worker thread and shows the outcome as an
 * alert. start copies the payload and remembers the form to return to. run wraps the copy in the
 * request header, calls exchange and hands the decoded reply to handleResponse.
 */
package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public final class RequestSender extends NetworkTask implements Runnable {

    public byte[] payload2;
    public Displayable returnForm;

    public RequestSender()
    {
        super(5);
    }

    public final void start(byte[] payload, Displayable form)
    {

        try {

            // Copying byte by byte means later changes to the caller's array don't alter what is
            // sent. A null payload throws here, so no thread starts.
            payload2 = new byte[payload.length];
            for (int i=0; i < payload.length; i++) {
                payload2[i] = payload[i];
            }
            this.returnForm = form;
            worker = new Thread(this);
            worker.start();

        } catch (Exception e) { }

        if (cancelled) return;

    }

    public final void run()
    {

        // The field order is "14", delim, version, delim, getSeed(4), then "9" directly after the
        // seed, delim, the copied payload and endChar.
        payload =GalviRo.combine("14".getBytes(), GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(GalviRo.version.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(GalviRo.getSeed(4),GalviRo.combine("9".getBytes(),
        GalviRo.combine(GalviRo.delim.getBytes(),GalviRo.combine(payload2,GalviRo.endChar.getBytes()))))))));
        
        try {

            exchange(true);

            if (cancelled) return;
            if (responseBytes == null) return;
            handleResponse(new String(responseBytes));

        } catch (Exception e)
        {
            if (cancelled) return;
            ServerConnection.showError(e.getMessage(), GalviRo.creditForm);
            return;
        }

    }

    private void handleResponse(String resp)
    {

        if (resp == null) {
            GalviRo.showUnknRespError(this.returnForm);
            return;
        }
        else if (resp.trim().compareTo("-1") == 0) {
            GalviRo.showNetworkError(this.returnForm);
            return;
        }
        else if (resp.trim().compareTo("-2") == 0) {
            GalviRo.showInternalError(this.returnForm);
            return;
        } else if (resp.trim().charAt(0) == '0') {
            GalviRo.showAlert("", resp.substring(1),AlertType.ERROR,this.returnForm,Alert.FOREVER);                        
            return;
        }
        else if (resp.trim().charAt(0) == '1') {
            // Only the confirmation returns to the credit form rather than returnForm.
            GalviRo.showAlert("", resp.substring(1),AlertType.CONFIRMATION,GalviRo.creditForm,Alert.FOREVER);
            return;
        }


    }

}
