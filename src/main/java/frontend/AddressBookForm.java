/*
 * A two-entry menu that leads to web contacts and web groups, plus commands to add a contact or go
 * back to the message editor. Choosing an entry builds a Recipients list (false for contacts, true
 * for groups), runs it and keeps it in a GalviRo field. The list is then shown, or an error alert
 * appears if it has no entries. Any exception thrown while handling a command is swallowed with no
 * message.
 */
package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.AccountSyncForm;

public class AddressBookForm extends List implements CommandListener {
    public Command selectCommand, doneCommand, addContactCommand;
    
    public AddressBookForm() {
        super("Contacts", List.IMPLICIT);
	try{
            // These entries sit at indexes 0 and 1, which commandAction reads to pick the contacts
            // or groups branch, so keep this order.
            append("Web contacts", Image.createImage("/numberLookUp_logo.png"));
	    append("Web groups", Image.createImage("/unreadMsg_logo.png"));
	}catch(Exception e){}
        selectCommand = new Command("Select", Command.OK, 1);
        addContactCommand = new Command("Add contact", Command.SCREEN, 2);
        doneCommand = new Command("Done", Command.BACK, 3);
        // The select key sends selectCommand to commandAction, which then decides what to do from
        // getSelectedIndex.
        setSelectCommand(selectCommand);
        addCommand(addContactCommand);
        addCommand(doneCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable disp) {
	try{
	    if (command == selectCommand) {
		if(getSelectedIndex() == 0){
		    // Each list is built and run only once and then cached in GalviRo, so later
		    // selections reuse it without reloading.
		    if(GalviRo.addRecpWebForm == null){
			GalviRo.addRecpWebForm = new Recipients(false);
			GalviRo.addRecpWebForm.run();
		    }

		    // size() below 1 means the list is empty, so the alert is shown and then returns to
		    // GalviRo.aBookForm instead of showing a blank list.
		    if (GalviRo.addRecpWebForm.size() < 1)
			GalviRo.showAlert("", "There are no entries.", AlertType.ERROR, GalviRo.aBookForm, Alert.FOREVER);
		    else
			GalviRo.display.setCurrent(GalviRo.addRecpWebForm);
		}			
		else if (getSelectedIndex() == 1){
		    if(GalviRo.addGrpWebForm == null){
			GalviRo.addGrpWebForm = new Recipients(true);
			GalviRo.addGrpWebForm.run();
		    }

		    if (GalviRo.addGrpWebForm.size() < 1)
			GalviRo.showAlert("", "There are no entries.", AlertType.ERROR, GalviRo.aBookForm, Alert.FOREVER);
		    else
			GalviRo.display.setCurrent(GalviRo.addGrpWebForm);
		}
	    }
	    else if(command == addContactCommand) {
		// The AccountSyncForm gets only its fifth flag set to true and two empty strings; no
		// reference to it is kept here.
		new AccountSyncForm(false, false, false, false, true,
				    "", ""); 
	    }		
	    else if(command == doneCommand) {
		try{
		    GalviRo.display.setCurrent(GalviRo.textEditorForm);
		    // The editor is made current first and then its message field gets focus, so the user
		    // can go on typing.
		    GalviRo.display.setCurrentItem(TextEditorForm.messageField);
		}catch(Exception e){}
		return;		
	    }
	}catch(Exception e){}
    }
}
