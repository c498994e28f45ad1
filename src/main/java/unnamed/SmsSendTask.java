/*
 * Builds an SMS send request from the recipients, the selected contacts and groups, the sender,
 * the options and the encoded text. It sends the request on a worker thread and shows the server's
 * verdict over the text editor. sendSms does all the building and the length check on the caller's
 * thread, and starts the worker only when the message fits. run performs the exchange, and
 * handleResponse maps the first reply character to an alert, an editor reset or an account sync
 * form.
 */
package unnamed;

import galviro.GalviRo;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class SmsSendTask extends AsyncTask implements Runnable {

    // Shown through callSerially: MicroEmulator applies the editor's busy screen later, on its
    // event queue, which would otherwise cover this alert.
    private static final Runnable tooLongAlert = new Runnable() {
        public void run() {
            GalviRo.showAlert("", "SMS not sent. Message size too long.", AlertType.INFO, GalviRo.textEditorForm,Alert.FOREVER);
        }
    };

    public final void sendSms(Vector recipients, String sendFrom, String reportMode, String sendType, String version, String message) {

        String encoded = null;

        // getTime is in milliseconds, so while the value has thirteen digits, keeping the first
        // ten gives whole seconds. For example, "1700000000123" becomes "1700000000".
        String timeNow = Long.toString(new Date().getTime());
        timeNow =timeNow.substring(0, 10);

        String eachRecp = "";
        // Joins the recipients with ':' and no trailing separator, so [a, b, c] gives "a:b:c". A
        // null or empty vector leaves "".
        if (recipients != null && recipients.size() > 0){
        for (int i=0; i < recipients.size(); i++){
            if (i != recipients.size() - 1){
            eachRecp += recipients.elementAt(i) + ":";
            }
            else {
                eachRecp += recipients.elementAt(i);
            }
        }
        }

        String eachAddCont = "";
        Vector contAdded = null;
        // Contacts come from the shared add-recipient form when it exists and are joined the same
        // way. Group contacts below follow the same pattern.
        if (GalviRo.addRecpWebForm != null) {
            contAdded = GalviRo.addRecpWebForm.selectedContacts;
        }
        if (contAdded != null && contAdded.size() > 0){
        for (int i=0; i < contAdded.size(); i++){
            if (i != contAdded.size() - 1){
            eachAddCont += contAdded.elementAt(i) + ":";
            }
            else {
                eachAddCont += contAdded.elementAt(i);
            }
        }
        }

        String eachAddGcont = "";
        Vector gcontAdded = null;
        if (GalviRo.addGrpWebForm != null) {
            gcontAdded = GalviRo.addGrpWebForm.selectedContacts;
        }
        if (gcontAdded != null && gcontAdded.size() > 0){
        for (int i=0; i < gcontAdded.size(); i++){
            if (i != gcontAdded.size() - 1){
            eachAddGcont += gcontAdded.elementAt(i) + ":";
            }
            else {
                eachAddGcont += gcontAdded.elementAt(i);
            }
        }
        }

        // The message is GSM-encoded first and then packed, and the length check below applies to
        // the packed bytes.
        encoded = SmsEncoder.encodeGsm(message);
        byte[] textMessage = SmsEncoder.packSeptets(encoded.getBytes());

        // check length of SMS
		String messageSizeSetting = new String(GalviRo.store.getMessageSize());
        // A non-numeric stored setting throws NumberFormatException out of sendSms, because this
        // part is not inside a try.
        int messageSize = Integer.parseInt(messageSizeSetting);
        // A setting of 0 caps the packed message at 140 bytes, and any other value allows 402. If
        // the message is too long, the method returns before request is rebuilt or a thread is
        // started.
        if (messageSize == 0){
        if (textMessage.length > 140) {
            GalviRo.display.callSerially(tooLongAlert);
            return;
        }
        }
        else {
            if (textMessage.length > 402) {
            GalviRo.display.callSerially(tooLongAlert);
            return;
            }
        }

        // Fields are separated by delim in this order: "9", seconds, recipients, contacts, groups,
        // send-from, report mode, send type, version, message, then endChar.
        request = GalviRo.combine("9".getBytes(), GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(timeNow.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(eachRecp.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(eachAddCont.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(eachAddGcont.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(sendFrom.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(reportMode.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(sendType.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(version.getBytes(),GalviRo.combine(GalviRo.delim.getBytes(),
        GalviRo.combine(textMessage,GalviRo.endChar.getBytes())))))))))))))))))));

        worker = new Thread(this);
        worker.start();


    }

    /**
     * Checks cancelled before and after the blocking exchange, so a task cancelled in between
     * shows nothing. Exceptions are shown over the text editor.
     */
    public final void run()
    {
        try {
            if (cancelled) return;
            super.response = GalviRo.socket3x.exchangeData(request, true);
            if (cancelled) return;
            if (super.response == null) return;

            handleResponse(new String(super.response));

        } catch (Exception e)
        {
            if (cancelled) return;
            ServerConnection.showError(e.getMessage(), GalviRo.textEditorForm);
            return;
        }
    }

    private static void handleResponse(String response)
    {

        // An empty reply throws here and is caught in run as an error. Codes 1 and 3 reset the
        // editor before the alert, and codes 2 and 3 also open an AccountSyncForm after it.
        if (response.charAt(0) == '0') {
                GalviRo.showAlert("", response.substring(1), AlertType.ERROR, GalviRo.textEditorForm,Alert.FOREVER);
            return;
        } else if (response.charAt(0) == '1') {
                GalviRo.textEditorForm.reset(true);
                GalviRo.showAlert("", response.substring(1), AlertType.INFO, GalviRo.textEditorForm,Alert.FOREVER);
            return;
        } else if (response.charAt(0) == '2') {
                GalviRo.showAlert("", response.substring(1), AlertType.ERROR, GalviRo.textEditorForm,Alert.FOREVER);
                new AccountSyncForm(false, false, false, false, false,"","");
            return;
        } else if (response.charAt(0) == '3') {
                GalviRo.textEditorForm.reset(true);
                GalviRo.showAlert("", response.substring(1), AlertType.INFO, GalviRo.textEditorForm,Alert.FOREVER);
                new AccountSyncForm(false, false, false, false, false,"","");
            return;
        } else {
                GalviRo.showUnknRespError(GalviRo.textEditorForm);
            return;
        }

    }

}
