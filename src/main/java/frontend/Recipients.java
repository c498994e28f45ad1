package frontend;

import galviro.GalviRo;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Multiple choice list of web contacts or web groups, loadable on a background thread through run.
 */
public class Recipients extends List implements CommandListener, Runnable {	
	public boolean groups = true;
	public Command okCommand;
	public Vector selectedContacts;
	
	public Recipients(boolean groups) {	
		super("Web Contacts",  Choice.MULTIPLE);
		this.groups = groups;
		selectedContacts = new Vector();
		
		okCommand = new Command("OK", Command.BACK, 1);
		addCommand(okCommand);		
		setCommandListener(this);
	}
	
	public void run(){
		loadContacts();
	}
	
	public final void loadContacts(){
		try {			
			String data = null;
			if (groups){
				byte[] tmp;
				if ( (tmp = GalviRo.store.readWebGroups()) != null)
					data = new String(tmp);				
			}else{
				byte[] tmp;
				if ( (tmp = GalviRo.store.readWebContacts()) != null)
					data = new String(tmp);				
			}
			String[] webStrings;			
			if (data!=null && !data.equals("")) {			
				// Stored contacts are one string separated by ':'; the list is replaced only when
				// data exists, so an empty store keeps current rows.
				if ((webStrings = GalviRo.split(data, ':')) != null && webStrings.length > 0) {					
					deleteAll();
					for (int i=0; i<webStrings.length; i++) { //Appends the stored contacts to the list
						append(webStrings[i], null);
					}
				}
			}
		}catch (Exception e){}
	}

	public void commandAction(Command cmd, Displayable disp) {
		try{
			if (cmd == okCommand) {
				// Rebuilt on each OK so deselected contacts drop out.
				selectedContacts = new Vector();
				for (int i = 0; i < size(); i++){
					if (isSelected(i)) selectedContacts.addElement(getString(i));
				}
				// The count goes to groupCount for web groups and to recipientCount for web
				// contacts.
				if (groups) GalviRo.textEditorForm.groupCount = selectedContacts.size();
				else GalviRo.textEditorForm.recipientCount = selectedContacts.size();
				GalviRo.textEditorForm.updateRecipientSummary(false);
				GalviRo.display.setCurrent(GalviRo.aBookForm);					
			}
		}catch (Exception e){}
	} //end of commandAction
}
