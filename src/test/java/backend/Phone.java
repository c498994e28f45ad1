package backend;

import static org.junit.Assert.fail;

import galviro.GalviRo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import frontend.NewCustomerForm;
import frontend.TextEditorForm;
import frontend.VerifyPINForm;

/**
 * Starts the stub server and the MIDlet in this JVM (as MicroEmulator's Headless does), and
 * works its screens the way key presses would.
 */
public final class Phone {

    /** The MIDlet on an empty store, at its intro form. */
    public static void start() throws Exception {
        SmsServer.start();
        // The in-memory record store starts every run empty. The system class loader lets the
        // tests see the MIDlet's own GalviRo statics.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "galviro.GalviRo"});
        waitFor("the intro form", () -> GalviRo.introForm != null && current() == GalviRo.introForm);
    }

    public static Displayable current() {
        return GalviRo.display == null ? null : GalviRo.display.getCurrent();
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 300 checks 100 ms apart give about 30 seconds before failing.
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean())
                return;
            Thread.sleep(100);
        }
        // The failure names the screen that is up and any alert text.
        fail("waited in vain for " + what + "; the screen is " + current()
                + (current() instanceof Alert ? ": " + ((Alert) current()).getString() : ""));
    }

    public static void shows(Displayable screen) throws InterruptedException {
        waitFor(String.valueOf(screen), () -> current() == screen);
    }

    /** Waits for an alert and gives its text. */
    public static String alert() throws InterruptedException {
        waitFor("an alert", () -> current() instanceof Alert);
        return ((Alert) current()).getString();
    }

    /** Dismisses the alert that is up, as its Done key would, and gives its text. */
    public static String dismiss() throws Exception {
        String text = alert();
        Displayable alert = current();
        // The Alert's private default listener is what its Done key calls, so it is reached by
        // reflection.
        Field f = Alert.class.getDeclaredField("defaultListener");
        f.setAccessible(true);
        ((CommandListener) f.get(null)).commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor("the alert to go", () -> current() != alert);
        return text;
    }

    /**
     * Runs the command on the test thread, not the UI's.
     */
    public static void press(Object screen, Command command) {
        ((CommandListener) screen).commandAction(command, (Displayable) screen);
    }

    /** From the intro form: types a new number, and fills in the registration form that follows. */
    public static NewCustomerForm register(String typed) throws Exception {
        GalviRo.introForm.mobileField.setString(typed);
        press(GalviRo.introForm, GalviRo.introForm.continueCommand);
        waitFor("the registration form", () -> current() instanceof NewCustomerForm);
        NewCustomerForm form = GalviRo.newCustomerForm;
        form.firstNameField.setString("Ann");
        form.lastNameField.setString("Lee");
        form.emailField.setString("ann@example.org");
        form.passwordField.setString("secret1");
        form.verifyPasswordField.setString("secret1");
        form.termsGroup.setSelectedIndex(0, true);
        return form;
    }

    /** From the intro form: registers number, verifies the PIN and dismisses the first sync's message. */
    public static void signUp(String number) throws Exception {
        NewCustomerForm form = register(number);
        press(form, form.submitCommand);
        waitFor("the PIN form", () -> current() instanceof VerifyPINForm);
        // The stub server knows the PIN it issued for the number.
        GalviRo.verifyPINForm.pinField.setString(SmsServer.pin(number));
        press(GalviRo.verifyPINForm, GalviRo.okButton);
        // The first sync ends on its alert once the editor has been made.
        waitFor("the first sync", () -> current() instanceof Alert && GalviRo.textEditorForm != null);
        dismiss();
    }

    /** Types a number and a text into the editor, sends, and gives the alert that answers. */
    public static String send(String to, String text) throws Exception {
        TextEditorForm.recipientField.setString(to);
        TextEditorForm.messageField.setString(text);
        press(GalviRo.textEditorForm, GalviRo.textEditorForm.sendCommand);
        return dismiss();
    }

    /** An account made as the web site would, with its password. */
    public static SmsServer.Account account(String number, String password) {
        // Accounts are read and written under the SmsServer.class lock.
        synchronized (SmsServer.class) {
            SmsServer.Account a = new SmsServer.Account();
            a.number = number;
            a.name = "Bo Ek";
            a.password = password;
            // Replaces any account that has the same number.
            SmsServer.accounts.put(number, a);
            return a;
        }
    }

    public static SmsServer.Account account(String number) {
        synchronized (SmsServer.class) {
            return SmsServer.accounts.get(number);
        }
    }
}
