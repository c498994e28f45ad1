/*
 * Follows one new user from first start to exit. The tests run in name order because of
 * NAME_ASCENDING, and each one relies on the screen and store the one before it left. test2 leaves
 * the intro showing for test3's registration. test3 leaves the PIN form that test4 answers. test4
 * reaches the editor that test5 exits from. Running any test alone, or renaming one out of
 * sequence, breaks this chain.
 */
package galviro;

import static backend.Phone.*;
import static org.junit.Assert.*;

import backend.SmsServer;
import frontend.NewCustomerForm;
import frontend.TextEditorForm;
import frontend.VerifyPINForm;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** First start, refused numbers, registration, the PIN, and exit: one user's path, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignUpTest {
    static final String NUMBER = "447000000001";

    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    @Test
    public void test1_firstStartShowsTheIntroWithAFullStore() throws Exception {
        shows(GalviRo.introForm);
        // A first start fills the record store with 22 records before any sign-in, and the session
        // ID reads "-1".
        assertEquals(22, GalviRo.store.store.getNumRecords());
        assertEquals("-1", new String(GalviRo.store.getSessionID()));
    }

    @Test
    public void test2_refusesBadNumbersAndAnUnreachableServer() throws Exception {
        IntroForm intro = GalviRo.introForm;
        intro.mobileField.setString("+00447");
        press(intro, intro.continueCommand);
        // The first two numbers are refused on the phone by the length and leading-zero checks.
        assertEquals("Mobile number should be at least 8 digits. Please retry.", dismiss());
        intro.mobileField.setString("07000000001");
        press(intro, intro.continueCommand);
        assertEquals("Mobile number cannot begin with '0'.", dismiss());
        intro.mobileField.setString("+44 700 001");
        press(intro, intro.continueCommand);
        // "+44 700 001" passes the phone's checks, but the server needs digits only, so the spaces
        // get it refused. The reply quotes the number without its '+'.
        assertEquals("The mobile number 44 700 001 is invalid.", dismiss());
        // A refused number clears the field.
        assertEquals("", intro.mobileField.getString());

        System.setProperty("galviro.server", "127.0.0.2"); // nothing listens there
        // The finally block restores the server address even if the assertion fails, so the later
        // tests still reach the server.
        try {
            intro.mobileField.setString(NUMBER);
            press(intro, intro.continueCommand);
            assertEquals(GalviRo.ERROR_NET, dismiss());
        } finally {
            System.setProperty("galviro.server", "127.0.0.1");
        }
        shows(intro);
    }

    @Test
    public void test3_registrationChecksItsFieldsThenAsksForThePin() throws Exception {
        NewCustomerForm form = register("+00" + NUMBER);
        // A leading "+00" is shown as "+" on the registration form.
        assertEquals("+" + NUMBER, NewCustomerForm.mobileNumberItem.getText());
        form.emailField.setString("ann.example.org");
        press(form, form.submitCommand);
        // An address without '@' is refused before anything is sent.
        assertEquals("E-mail address is invalid.", dismiss());
        form.emailField.setString("ann@example.org");
        press(form, form.submitCommand);
        waitFor("the PIN form", () -> current() instanceof VerifyPINForm);
        // The server joins the first and last names with a space.
        assertEquals("Ann Lee", account(NUMBER).name);
        assertEquals(NUMBER, GalviRo.store.getPhoneNumber());
    }

    @Test
    public void test4_pinResendAndVerifyOpenTheEditorWithTheSyncedLists() throws Exception {
        // A contact and a web group are placed on the account now, so the sync that follows a
        // correct PIN brings both lists to the phone.
        account(NUMBER).contacts.put("Bo", "447000000002");
        SmsServer.web(NUMBER, "Pals", "Bo");
        VerifyPINForm form = GalviRo.verifyPINForm;
        String first = SmsServer.pin(NUMBER);
        // The guess is chosen to differ from the real PIN, so the first attempt is certain to
        // fail.
        form.pinField.setString(first.equals("1111") ? "2222" : "1111");
        press(form, GalviRo.okButton);
        assertEquals("The PIN is wrong. Please retry.", dismiss());
        press(form, form.resendCommand);
        assertEquals("PIN re-sent.", dismiss());
        // Resending replaces the PIN, so it is read again here rather than reusing first.
        form.pinField.setString(SmsServer.pin(NUMBER));
        press(form, GalviRo.okButton);
        assertEquals("Account synchronised.", dismiss());
        shows(GalviRo.textEditorForm);
        assertFalse(GalviRo.store.isPinPending());
        assertEquals("Bo", new String(GalviRo.store.readWebContacts()));
        assertEquals("Pals", new String(GalviRo.store.readWebGroups()));
        // GBP 1.00 is the server's 100-pence starting credit, formatted.
        assertEquals("Ann Lee, balance GBP 1.00", new String(GalviRo.store.getAccountInfo()));
    }

    @Test
    public void test5_exitRunsDestroyApp() throws Exception {
        press(GalviRo.textEditorForm, GalviRo.textEditorForm.exitCommand);
        // The test passes once exit has cleared both the store and the socket.
        waitFor("destroyApp", () -> GalviRo.store == null && GalviRo.socket3x == null);
    }
}
