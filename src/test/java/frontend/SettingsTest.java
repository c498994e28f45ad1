/*
 * Drives the settings menu of a signed-up phone and checks, for each row, both the value written
 * to the store and its effect on the next send, sync or poll. One-time setup starts the emulated
 * device, signs up ME, gives BO an account to receive texts, and opens the settings form from the
 * editor's settings command. Each test reaches its row through open; list rows are confirmed with
 * pick and form rows with their OK command. All tests share one store and one server account, and
 * JUnit fixes no order among them, so several tests reset the value they changed before they end.
 */
package frontend;

import static backend.Phone.*;
import static org.junit.Assert.*;

import backend.SmsServer;
import galviro.GalviRo;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertSettingsForm;
import unnamed.InboxSizeForm;
import unnamed.IntervalForm;
import unnamed.NewMsgChecker;

/** The nine settings rows: each is stored, and the next send, sync or poll uses it. */
public class SettingsTest {
    /**
     * BO has an account of its own, so texts sent to it are queued on that account, where a test
     * can read its messages list.
     */
    static final String ME = "447000000001", BO = "447000000002";
    static SettingsForm settings;

    @BeforeClass
    public static void signedUp() throws Exception {
        start();
        signUp(ME);
        account(BO, "secret2");
        press(GalviRo.textEditorForm, GalviRo.textEditorForm.settingsCommand);
        settings = GalviRo.settingsForm;
    }

    /**
     * Setting the form current first matters because a send or an alert may have left another
     * screen showing. Rows as the tests use them: 0 alert, 1 send-from, 2 message size, 3 send
     * type, 4 delivery reports, 5 send reports, 6 check interval, 7 inbox size, 8 receive type.
     */
    static void open(int row) {
        GalviRo.display.setCurrent(settings);
        settings.setSelectedIndex(row, true);
        press(settings, settings.selectCommand);
    }

    /**
     * Calls the form's commandAction with subListOkCommand and the list as source, as if OK were
     * pressed on that sub-list. Because it bypasses the screen, it works whether or not the list
     * is showing.
     */
    static void pick(List list, int index) {
        list.setSelectedIndex(index, true);
        settings.commandAction(settings.subListOkCommand, list);
    }

    /**
     * The report mode is held as bytes. Rows 4 and 5 both write this one value.
     */
    static String reportMode() {
        return new String(GalviRo.store.getReportMode());
    }

    @Test
    public void newMessageAlertIsStored() throws Exception {
        open(0);
        settings.alertSettingsForm.setSelectedIndex(3, true);
        press(settings.alertSettingsForm, settings.alertSettingsForm.okCommand);
        // The stored alert mode is the choice's index as a string, and a freshly built form reads
        // it back as its selection.
        assertEquals("3", GalviRo.store.getAlertMode());
        assertEquals(3, new AlertSettingsForm().getSelectedIndex());
        // Reset so that no other test depends on choice 3.
        GalviRo.store.setAlertMode("2");
    }

    @Test
    public void sendFromNumberIsStoredAndShownToTheRecipient() throws Exception {
        // Adds a send-from number to ME's server account. The sync and its dismissed alert bring
        // it to the phone, so the list grows to three entries.
        SmsServer.web(ME, null, "447011111111");
        press(GalviRo.textEditorForm, GalviRo.textEditorForm.synchroniseCommand);
        dismiss();
        open(1);
        assertEquals(3, settings.sendFromList.size());
        // Index 2 sends from the added number, and index 1 sends anonymously.
        pick(settings.sendFromList, 2);
        assertEquals("2", new String(GalviRo.store.getSendFrom()));
        assertEquals("Message sent to 1 recipient.", send(BO, "From my other number"));
        assertTrue(account(BO).messages.contains("447011111111\u00aaFrom my other number"));
        open(1);
        pick(settings.sendFromList, 1);
        send(BO, "Guess who");
        assertTrue(account(BO).messages.contains("Anonymous\u00aaGuess who"));
        // No open is needed here: pick calls commandAction directly. This restores choice 0 for
        // later sends.
        pick(settings.sendFromList, 0);
    }

    @Test
    public void messageSizeLimitsTheEditorAndTheNextSend() throws Exception {
        open(2);
        pick(settings.messageSizeList, 0);
        assertEquals("0", new String(GalviRo.store.getMessageSize()));
        assertEquals(160, TextEditorForm.messageField.getMaxSize());
        String brackets = new String(new char[81]).replace('\0', '['); // 162 septets: 142 bytes
        // Under size choice 0, the 81 brackets take 162 septets, which is over the editor's 160
        // limit, and the send is refused.
        assertEquals("SMS not sent. Message size too long.", send(BO, brackets));
        pick(settings.messageSizeList, 1);
        assertEquals(459, TextEditorForm.messageField.getMaxSize());
        assertEquals("Message sent to 1 recipient.", send(BO, brackets));
        // The text arrives unchanged, so each escaped '[' survives packing and decoding.
        assertTrue(account(BO).messages.contains(ME + "\u00aa" + brackets));
    }

    @Test
    public void sendTypeDecidesWhetherAUserIsSentFree() throws Exception {
        open(3);
        pick(settings.sendTypeList, 0);
        assertEquals("0", new String(GalviRo.store.getSendType()));
        int balance = account(ME).balance;
        send(BO, "Paid");
        // With send type 0 the message is charged: one part to a number starting 44 costs 5 pence
        // on the server.
        assertEquals(balance - 5, account(ME).balance);
        pick(settings.sendTypeList, 1);
        send(BO, "Free");
        // With send type 1 and BO's account marked free, nothing is charged, so the balance is
        // still the one left after the paid send.
        assertEquals(balance - 5, account(ME).balance);
    }

    @Test
    public void reportRowsShareOneCodeThatTheNextSendCarries() throws Exception {
        // Each step opens a row, picks a choice, then checks the shared code. For example, row 4
        // choice 2 stores "2", then row 5 choice 1 turns it into "6". The last step shows that
        // choice 1 on row 5 leaves "0" when row 4 is at 0.
        String[][] steps = { // row, choice, code stored after it
            {"4", "2", "2"}, {"5", "1", "6"}, {"4", "1", "3"}, {"5", "0", "1"}, {"4", "0", "0"}, {"5", "1", "0"}};
        for (String[] step : steps) {
            open(Integer.parseInt(step[0]));
            pick(step[0].equals("4") ? settings.deliveryReportsList : settings.sendReportsList, Integer.parseInt(step[1]));
            assertEquals("row " + step[0] + " choice " + step[1], step[2], reportMode());
        }
        send(BO, "No report");
        // With code "0", no report comes back for the send.
        assertTrue(account(ME).reports.isEmpty());
        open(4);
        pick(settings.deliveryReportsList, 1);
        open(5);
        pick(settings.sendReportsList, 1);
        // Choice 1 on both rows combines to "3", the code under which the server queues one report
        // per recipient.
        assertEquals("3", reportMode());
        open(4);
        // Reopening row 4 shows both lists back at index 1.
        assertEquals(1, settings.deliveryReportsList.getSelectedIndex());
        assertEquals(1, settings.sendReportsList.getSelectedIndex());
        send(BO, "With a report");
        assertEquals(BO + "\u00aa1", account(ME).reports.get(0));
        // Cleared so that a later send in another test starts with an empty report list.
        account(ME).reports.clear();
    }

    @Test
    public void checkIntervalIsStoredAndStartsTheChecker() throws Exception {
        // Milliseconds for gauge values 0 to 5. For example, value 5 gives 600000 ms, the 10
        // minutes the label shows below.
        long[] expected = {0, 30000, 60000, 120000, 300000, 600000};
        for (int value = 0; value < expected.length; value++) {
            GalviRo.store.setCheckInterval(String.valueOf(value).getBytes());
            assertEquals(expected[value], NewMsgChecker.getCheckInterval());
        }
        GalviRo.store.setCheckInterval("0".getBytes());
        open(6);
        IntervalForm form = settings.checkIncomingForm;
        form.intervalGauge.setValue(5);
        // Called by hand, as the device would call it when the gauge moves; it rewrites the label.
        form.itemStateChanged(form.intervalGauge);
        assertEquals("Check every: 10 minutes.", form.intervalGauge.getLabel());
        press(form, form.okCommand);
        assertEquals("5", new String(GalviRo.store.getCheckInterval()));
        // Confirming a nonzero interval leaves a checker on the editor.
        assertNotNull(TextEditorForm.incomingChecker);
        // A new form reads the stored "5" back into its gauge label.
        assertEquals("Check every: 10 minutes.", new IntervalForm().intervalGauge.getLabel());
    }

    @Test
    public void inboxSizeIsStored() throws Exception {
        open(7);
        InboxSizeForm form = settings.inboxSizeForm;
        assertEquals("Inbox size : 50 messages.", form.inboxGauge.getLabel());
        form.inboxGauge.setValue(0);
        form.itemStateChanged(form.inboxGauge);
        // Gauge value 0 shows 20 messages, but the store keeps the gauge index, 0, not the count.
        assertEquals("Inbox size : 20 messages.", form.inboxGauge.getLabel());
        press(form, form.okCommand);
        assertEquals(0, GalviRo.store.getInboxSize());
        // Reset to 3.
        GalviRo.store.setInboxSize(3);
    }

    @Test
    public void receiveTypeIsStoredAndSyncedToTheServer() throws Exception {
        open(8);
        // The receive-type list opens at index 1, matching a store that allows free texts.
        assertEquals(1, settings.receiveTypeList.getSelectedIndex());
        pick(settings.receiveTypeList, 0);
        assertFalse(GalviRo.store.isFreeSmsAllowed());
        // The server account's free flag is polled because it changes only once the phone has
        // synced the choice.
        waitFor("the server to hear of it", () -> !account(ME).free);
        pick(settings.receiveTypeList, 1);
        waitFor("the server to hear of it", () -> account(ME).free);
    }
}
