/*
 * Runs the PIN-entry screen: a numeric field of up to 4 digits, with commands to verify the PIN,
 * resend it, go back to the intro screen, minimise or exit. OK and Resend both show the shared
 * busy screen with this form as its listener and start a new PinVerifyTask with the phone number,
 * the typed PIN and a flag, "0" for OK and "1" for Resend. ABORT_COMMAND from the busy screen
 * returns here and cancels the task.
 */
package frontend;

import galviro.GalviRo;
import galviro.IntroForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.PinVerifyTask;

public class VerifyPINForm extends Form implements CommandListener {
    public Command  exitCommand, backCommand, minimiseCommand, resendCommand;
    public TextField pinField;
    public PinVerifyTask pinVerifier;

    public VerifyPINForm() {
        super(GalviRo.AppName);

        minimiseCommand = new Command("Minimise", Command.SCREEN, 2);
        backCommand     = new Command("Back",  Command.BACK, 3);
        resendCommand = new Command("Resend", Command.OK, 3);
        exitCommand = new Command("Exit",  Command.EXIT, 2); 

        addCommand(GalviRo.okButton);
        addCommand(minimiseCommand);
        addCommand(resendCommand);
        addCommand(backCommand);
        addCommand(exitCommand);
        setCommandListener(this);

        pinField = new TextField("A PIN number has been sent to your phone by "
                + "SMS. Please enter this below:", "", 4, TextField.NUMERIC);

        append(pinField);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            GalviRo.kill = true;
            return;
        } else if (c == backCommand) {
            // The intro screen is created on first use, and clearMobile runs on it before it is
            // shown.
            if (GalviRo.introForm == null) {
                GalviRo.introForm = new IntroForm();
            }
            GalviRo.introForm.clearMobile();
            GalviRo.display.setCurrent(GalviRo.introForm);

            return;
        } else if (c == minimiseCommand) {
            GalviRo.display.setCurrent(null);
            return;
        } else if (c == GalviRo.okButton) {
            // The field holds at most 4 digits, so this check passes only when exactly 4 digits
            // are entered.
            if (pinField.getString().length() < 4) {
                GalviRo.showAlert("", "PIN should be 4 digits. Please retry.",
                        AlertType.ERROR, this, Alert.FOREVER);
            } else {
                GalviRo.busy.setCommandListener(this);
                GalviRo.busy.setMessage(GalviRo.busyText);
                GalviRo.display.setCurrent(GalviRo.busy);
                pinVerifier = new PinVerifyTask();
                pinVerifier.startVerify(GalviRo.phoneNo, pinField.getString(),
                        "0");
            }
        } else if (c == resendCommand) {
            GalviRo.busy.setMessage(GalviRo.busyText);
            GalviRo.busy.setCommandListener(this);
            GalviRo.display.setCurrent(GalviRo.busy);
            // Resend does not check the field, so whatever is typed, even nothing, is passed
            // along.
            pinVerifier = new PinVerifyTask();
            pinVerifier.startVerify(GalviRo.phoneNo, pinField.getString(),
                    "1");

        } else if (c == GalviRo.ABORT_COMMAND) {
            GalviRo.display.setCurrent(this);
            // pinVerifier is null if abort arrives after an earlier abort, or before any verify
            // was started.
            if (pinVerifier != null)
                pinVerifier.cancel();
            pinVerifier = null;
        }

    }
}
