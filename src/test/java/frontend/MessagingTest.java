/*
 * One signed-up ME sends to BO and CY, both made on the stub. Each test checks the alert, the
 * app's store and the stub's account records. No method order is fixed, so tests read values such
 * as the balance at their start rather than count on another test.
 */
package frontend;

import static backend.Phone.*;
import static org.junit.Assert.*;

import backend.SmsServer;
import galviro.GalviRo;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ValuePromptForm;

/** Sending from the editor, the address book and the account sync, by a user who has signed up. */
public class MessagingTest {
    static final String ME = "447000000001", BO = "447000000002", CY = "447000000003";
    static TextEditorForm editor;

    /**
     * Runs once: starts the stub and the MIDlet, signs up ME, and makes BO, with free cleared, and
     * CY.
     */
    @BeforeClass
    public static void signedUp() throws Exception {
        start();
        signUp(ME);
        editor = GalviRo.textEditorForm;
        account(BO, "secret2").free = false;
        account(CY, "secret3");
    }

    @Test
    public void sendsToATypedNumberAndPaysForIt() throws Exception {
        int balance = account(ME).balance;
        assertEquals("Message sent to 1 recipient.", send("+" + BO, "Hello Bo"));
        assertTrue(account(BO).messages.contains(ME + "\u00aaHello Bo"));
        assertEquals(balance - 5, account(ME).balance);
        assertEquals("", TextEditorForm.messageField.getString());
        shows(editor);
    }

    @Test
    public void refusesAnEmptyMessageAndASixDigitNumber() throws Exception {
        // Blank text, a six-digit number below the eight-digit minimum and no recipient are each
        // refused, and BO never receives Hi.
        assertEquals("No message.", send(BO, "  "));
        assertEquals("Phone number should be at least 8 digits, please retry.", send("447000", "Hi"));
        assertEquals("Please add recipients.", send("", "Hi"));
        assertTrue(account(BO).messages.isEmpty() || !account(BO).messages.contains(ME + "\u00aaHi"));
    }

    @Test
    public void sendsToAWebContactAndAWebGroupAfterSynchronising() throws Exception {
        // Contacts and a group made directly on the stub reach the phone's store through the
        // synchronise command.
        account(ME).contacts.put("Bo", BO);
        account(ME).contacts.put("Cy", CY);
        SmsServer.web(ME, "Pals", "Cy");
        press(editor, editor.synchroniseCommand);
        assertEquals("Account synchronised.", dismiss());
        assertTrue(new String(GalviRo.store.readWebContacts()).endsWith("Bo:Cy"));

        press(editor, editor.webContactsCommand);
        AddressBookForm book = GalviRo.aBookForm;
        shows(book);
        book.setSelectedIndex(0, true);
        press(book, book.selectCommand);
        shows(GalviRo.addRecpWebForm);
        GalviRo.addRecpWebForm.setSelectedIndex(GalviRo.addRecpWebForm.size() - 2, true);
        press(GalviRo.addRecpWebForm, GalviRo.addRecpWebForm.okCommand);
        book.setSelectedIndex(1, true);
        press(book, book.selectCommand);
        assertEquals("Pals", GalviRo.addGrpWebForm.getString(0));
        GalviRo.addGrpWebForm.setSelectedIndex(0, true);
        press(GalviRo.addGrpWebForm, GalviRo.addGrpWebForm.okCommand);
        // One contact, BO, and the group Pals, which holds Cy, make up the two recipients the send
        // reports.
        assertEquals("1 contact and 1 group", TextEditorForm.recipientSummaryItem.getText());
        press(book, book.doneCommand);
        shows(editor);

        TextEditorForm.messageField.setString("Hi all");
        press(editor, editor.sendCommand);
        assertEquals("Message sent to 2 recipients.", dismiss());
        assertTrue(account(BO).messages.contains(ME + "\u00aaHi all"));
        assertTrue(account(CY).messages.contains(ME + "\u00aaHi all"));
    }

    static void answer(String label, String value) throws Exception {
        // ValuePromptForm.inputField is shared, so its label tells which prompt is up. The done
        // check skips a prompt that was already answered but is still on screen.
        waitFor(label, () -> current() instanceof ValuePromptForm && !((ValuePromptForm) current()).done
                && ValuePromptForm.inputField.getLabel().equals(label));
        ValuePromptForm prompt = (ValuePromptForm) current();
        ValuePromptForm.inputField.setString(value);
        prompt.commandAction(prompt.okCommand, ValuePromptForm.inputField);
    }

    @Test
    public void addsAContactFromTheAddressBook() throws Exception {
        press(editor, editor.webContactsCommand);
        AddressBookForm book = GalviRo.aBookForm;
        shows(book);
        press(book, book.addContactCommand);
        // Adding a contact syncs the account, so the new name is in the store and the cached
        // recipient list is dropped.
        answer("Contact name", "Di");
        answer("Mobile number", "447000000004");
        assertEquals("Contact Di added.", dismiss());
        shows(book);
        assertEquals("447000000004", account(ME).contacts.get("Di"));
        assertTrue(new String(GalviRo.store.readWebContacts()).contains("Di"));
        assertNull(GalviRo.addRecpWebForm);
        press(book, book.doneCommand);
        shows(editor);
    }

    @Test
    public void sendsToAFriendAndCanBeCancelled() throws Exception {
        press(editor, editor.sendToFriendCommand);
        // The stub rejects the short number, and the alert shows its text.
        answer("Friend's mobile number", "4412");
        assertEquals("The number 4412 is invalid.", dismiss());
        press(editor, editor.sendToFriendCommand);
        answer("Friend's mobile number", "447000000005");
        assertEquals("Invitation sent to 447000000005.", dismiss());
        shows(editor);

        press(editor, editor.sendToFriendCommand);
        waitFor("a prompt", () -> current() instanceof ValuePromptForm);
        ValuePromptForm prompt = (ValuePromptForm) current();
        // Cancelling the prompt ends the sync and shows the editor again.
        press(prompt, prompt.cancelCommand);
        shows(editor);
    }

    @Test
    public void theCode72633RefreshesTheAccount() throws Exception {
        // 72633 typed as the recipient is taken as a code, not a number, and sending it refreshes
        // the account.
        TextEditorForm.recipientField.setString("72633");
        press(editor, editor.sendCommand);
        assertEquals("Code 72633: account refreshed.", dismiss());
        shows(editor);
    }
}
