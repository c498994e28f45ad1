/*
 * The tests run in name order and share one signed-up session, the inbox form that test1 stores
 * and the messages each test leaves. Later tests count on earlier ones: test3 reads the two
 * messages test2 adds, and test6 fills the inbox that test5 emptied.
 */
package frontend;

import static backend.Phone.*;
import static org.junit.Assert.*;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import storage.IncMessage;
import unnamed.IntervalForm;
import unnamed.MessageFields;
import unnamed.MessageViewForm;
import unnamed.NewMsgChecker;
import unnamed.ValuePromptForm;

/** Messages and reports polled into the inbox, and what the inbox does with them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxTest {
    static final String ME = "447000000001", BO = "447000000002";
    static TextEditorForm editor;
    static InboxForm inbox;

    @BeforeClass
    public static void signedUp() throws Exception {
        start();
        signUp(ME);
        editor = GalviRo.textEditorForm;
        account(BO, "secret2");
    }

    static MessageViewForm open(int index) throws Exception {
        inbox.setSelectedIndex(index, true);
        press(inbox, inbox.openCommand);
        waitFor("the message", () -> current() instanceof MessageViewForm);
        return (MessageViewForm) current();
    }

    @Test
    public void test1_aMessageAndItsReportArriveWhileCheckingIsOn() throws Exception {
        // Settings row 4 and row 5 each get option 1, which together leave report mode "3" in the
        // store.
        press(editor, editor.settingsCommand);
        SettingsForm settings = GalviRo.settingsForm;
        shows(settings);
        settings.setSelectedIndex(4, true);
        press(settings, settings.selectCommand);
        settings.deliveryReportsList.setSelectedIndex(1, true);
        settings.commandAction(settings.subListOkCommand, settings.deliveryReportsList);
        settings.setSelectedIndex(5, true);
        press(settings, settings.selectCommand);
        settings.sendReportsList.setSelectedIndex(1, true);
        settings.commandAction(settings.subListOkCommand, settings.sendReportsList);
        assertEquals("3", new String(GalviRo.store.getReportMode()));
        press(settings, settings.backCommand);
        shows(editor);

        // A note to self brings both a message and a delivery report into ME's inbox.
        TextEditorForm.recipientField.setString(ME);
        TextEditorForm.messageField.setString("Note to self");
        press(editor, editor.sendCommand);
        assertEquals("Message sent to 1 recipient.", dismiss());

        press(editor, editor.settingsCommand);
        shows(settings);
        settings.setSelectedIndex(6, true);
        press(settings, settings.selectCommand);
        IntervalForm interval = settings.checkIncomingForm;
        // Gauge step 1 stands for 30 seconds. itemStateChanged is called by hand because a
        // setValue from code does not notify the listener.
        interval.intervalGauge.setValue(1);
        interval.itemStateChanged(interval.intervalGauge);
        assertEquals("Check every: 30 seconds.", interval.intervalGauge.getLabel());
        press(interval, interval.okCommand);
        shows(settings);
        press(settings, settings.backCommand);

        // Once the poll runs, the alert counts one new message, although the report adds a second
        // entry.
        assertEquals("You have 1 new message. Open?", alert());
        inbox = GalviRo.incMessForm;
        inbox.commandAction(inbox.yesCommand, current());
        shows(inbox);
        assertEquals(2, inbox.size());
        assertEquals(ME + "\nNote to self", inbox.getString(0));
        assertSame(GalviRo.MSG_UNREAD, inbox.getImage(0));
        // Reports show the first 16 characters of their status, followed by an ellipsis.
        assertEquals(ME + "\nMessage delivere...", inbox.getString(1));
        assertSame(GalviRo.DEL_REPORT, inbox.getImage(1));

        // Opening the message swaps its icon to read and leaves no unread messages.
        MessageViewForm view = open(0);
        assertEquals("Note to self\n", view.bodyItem.getText());
        assertSame(GalviRo.MSG_READ, inbox.getImage(0));
        assertEquals(0, GalviRo.incMessage.countUnread());
        press(view, inbox.backCommand);
        shows(inbox);
        view = open(1);
        assertEquals("Message delivered successfully.\n", view.bodyItem.getText());
        press(view, inbox.backCommand);
    }

    @Test
    public void test2_theInboxKeepsItsOrderAndReadMarksInTheStore() throws Exception {
        // New entries go first, so index 0 holds Anonymous with Second and index 1 holds BO with
        // First, which is the entry markRead(1) marks.
        GalviRo.incMessage.addMessage(BO, "First", 1);
        GalviRo.incMessage.addMessage("Anonymous", "Second", 1);
        GalviRo.incMessage.markRead(1);
        // A fresh IncMessage loaded from the store must match the list in memory field by field
        // and in order.
        IncMessage stored = new IncMessage();
        stored.load();
        assertEquals(GalviRo.incMessage.messages.size(), stored.messages.size());
        for (int i = 0; i < stored.messages.size(); i++) {
            MessageFields a = (MessageFields) GalviRo.incMessage.messages.elementAt(i);
            MessageFields b = (MessageFields) stored.messages.elementAt(i);
            assertEquals(a.sender + a.text + a.openChar + a.closeChar + a.date + a.time,
                    b.sender + b.text + b.openChar + b.closeChar + b.date + b.time);
        }
        assertEquals('1', ((MessageFields) stored.messages.elementAt(1)).closeChar);
        // Refreshing the list lets test3 see the two new entries.
        inbox.populateList();
    }

    @Test
    public void test3_replyForwardAndDeleteTheOpenedMessage() throws Exception {
        GalviRo.display.setCurrent(inbox);
        shows(inbox);
        // Reply on row 1 puts BO, its sender, into the recipient field.
        inbox.setSelectedIndex(1, true);
        press(inbox, inbox.replyCommand);
        shows(editor);
        assertEquals(BO, TextEditorForm.recipientField.getString());

        GalviRo.display.setCurrent(inbox);
        shows(inbox);
        MessageViewForm view = open(0);
        // Forwarding copies the body with a trailing newline and leaves no recipient.
        press(view, view.forwardCommand);
        shows(editor);
        assertEquals("Second\n", TextEditorForm.messageField.getString());
        assertEquals("", TextEditorForm.recipientField.getString());

        GalviRo.display.setCurrent(inbox);
        shows(inbox);
        int size = inbox.size();
        // Row 1, BO's First, is deleted after confirming, so Anonymous with Second stays at the
        // top.
        view = open(1);
        press(view, inbox.deleteCommand);
        assertEquals("Delete message?", alert());
        view.commandAction(GalviRo.okButton, current());
        shows(inbox);
        assertEquals(size - 1, inbox.size());
        assertEquals("Anonymous\nSecond", inbox.getString(0));
    }

    @Test
    public void test4_addsTheSenderOfAMessageAsAContact() throws Exception {
        // The new entry goes first, so open(0) shows BO's Call me.
        GalviRo.incMessage.addMessage(BO, "Call me", 1);
        inbox.populateList();
        GalviRo.display.setCurrent(inbox);
        shows(inbox);
        MessageViewForm view = open(0);
        press(view, view.addContactCommand);
        waitFor("the name prompt", () -> current() instanceof ValuePromptForm);
        ValuePromptForm prompt = (ValuePromptForm) current();
        ValuePromptForm.inputField.setString("Bo");
        prompt.commandAction(prompt.okCommand, ValuePromptForm.inputField);
        // Both prompts share the static inputField, so the wait is for a prompt object other than
        // the first. The number prompt arrives filled in with the sender.
        waitFor("the number prompt", () -> current() != prompt && current() instanceof ValuePromptForm);
        assertEquals(BO, ValuePromptForm.inputField.getString());
        ValuePromptForm numberPrompt = (ValuePromptForm) current();
        numberPrompt.commandAction(numberPrompt.okCommand, ValuePromptForm.inputField);
        assertEquals("Contact Bo added.", dismiss());
        shows(view);
        // The contact lands on the stub's account under the typed name.
        assertEquals(BO, account(ME).contacts.get("Bo"));
    }

    @Test
    public void test5_deleteAllEmptiesTheInbox() throws Exception {
        GalviRo.display.setCurrent(inbox);
        shows(inbox);
        // Confirming delete all returns to the editor, and opening the emptied inbox then gives an
        // alert instead of a list.
        press(inbox, inbox.deleteAllCommand);
        assertEquals("Delete all messages?", alert());
        inbox.commandAction(inbox.okCommand, current());
        shows(editor);
        assertEquals(0, GalviRo.incMessage.messages.size());
        press(editor, editor.inboxCommand);
        assertEquals("Inbox empty!", dismiss());
    }

    @Test
    public void test6_aFullInboxIsNotPolled() throws Exception {
        GalviRo.store.setInboxSize(0); // 20 messages
        // Twenty entries fill the emptied inbox to the 20-message limit.
        for (int i = 0; i < 20; i++)
            GalviRo.incMessage.addMessage(BO, "m" + i, 1);
        account(ME).messages.add(BO + "\u00aawaiting");
        new NewMsgChecker().start();
        assertEquals("Inbox is full. Please delete some messages.", alert());
        // A second later the stub still holds the message, so the checker fetched nothing.
        Thread.sleep(1000);
        assertEquals(1, account(ME).messages.size());
    }
}
