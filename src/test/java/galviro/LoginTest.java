/*
 * Logs in a registered number. After the password form appears, a four-character password and a
 * wrong one are each refused with an alert, and the right one syncs the account and reaches the
 * editor.
 */
package galviro;

import static backend.Phone.*;
import static org.junit.Assert.*;

import frontend.ExistingCustomerForm;

import org.junit.Test;

public class LoginTest {

    @Test
    public void aRegisteredNumberLogsInWithItsPassword() throws Exception {
        start();
        account("447000000009", "opensesame");
        GalviRo.introForm.mobileField.setString("447000000009");
        press(GalviRo.introForm, GalviRo.introForm.continueCommand);
        waitFor("the password form", () -> current() instanceof ExistingCustomerForm);
        ExistingCustomerForm form = GalviRo.existingCustomerForm;
        ExistingCustomerForm.passwordField.setString("four");
        press(form, GalviRo.okButton);
        assertEquals("Password must be at least 5 characters.", dismiss());
        ExistingCustomerForm.passwordField.setString("opensame");
        press(form, GalviRo.okButton);
        assertEquals("Invalid password. Please try again.", dismiss());
        // A wrong password clears the field before the next attempt.
        assertEquals("", ExistingCustomerForm.passwordField.getString());
        ExistingCustomerForm.passwordField.setString("opensesame");
        press(form, GalviRo.okButton);
        assertEquals("Account synchronised.", dismiss());
        shows(GalviRo.textEditorForm);
        // After login the store holds an 8-byte session ID and a 24-byte session key.
        assertEquals(8, GalviRo.store.getSessionID().length);
        assertEquals(24, GalviRo.store.getSessionKey().length);
    }
}
