package unnamed;

import galviro.GalviRo;

import frontend.InboxForm;
import frontend.TextEditorForm;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

// this class handles the message view form which displays a message once it has been read
public final class MessageViewForm extends Form implements CommandListener{
	public StringItem fromItem, bodyItem, dateItem;
	public MessageFields message;
	public int messageIndex;
	// commands and details associated with the message
	public Command forwardCommand, cancelCommand, addContactCommand;
	
	/**
	 * sender, text, date and time must be non-null, or new String throws.
	 * messageIndex is not set here: the inbox assigns the index it opened.
	 */
	public MessageViewForm(MessageFields obtainedMessage){
		super(GalviRo.AppName);
		String[] parseTemp;
		
		// specify message view unique permissions
		setTitle("Receipt");
		
		// specify the message to be displayed
		message = obtainedMessage;
		
		// build string items
		fromItem  = new StringItem("From: ", (new String(message.sender)));
		fromItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE );
		
		// if the open char is set, read message normally
		if(message.openChar == '1' ){
			// Only openChar '1' shows the raw text; otherwise InboxForm.describeStatus supplies
			// the text.
			bodyItem = new StringItem("Message: ",  (new String(message.text)) + "\n");
		// else display the text described by the inbox form
		}else{
			String temp = InboxForm.describeStatus((new String(message.text)));
			bodyItem = new StringItem("Message: ", temp + "\n");
		}
		bodyItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE );
		
		dateItem  = new StringItem("Date: ", (new String(message.date)) + " " + (new String(message.time)));
		dateItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE );
		
		// add the built string items
        append(fromItem);
        append(bodyItem);
        append(dateItem);
		
        // build the commands
        forwardCommand = new Command("Forward", Command.ITEM, 3);
        
        // Add the back command
        addCommand(GalviRo.incMessForm.backCommand);
        
        // if open char is set to 1, enable reply and forward
        if(message.openChar == '1'){
        	addCommand(GalviRo.incMessForm.replyCommand);
        	addCommand(forwardCommand);
        	
        	setTitle("Text Msg");
        }
        
        // allow quick deletion of messages
        addCommand(GalviRo.incMessForm.deleteCommand);
        
        // if the sender field is a single token, enable the
        // add contact functionality
        parseTemp = GalviRo.split(message.sender.trim(), ' ');
        if( parseTemp.length == 1 ){
        	addContactCommand = new Command("Add contact", Command.ITEM, 5);
        	addCommand(addContactCommand);
        }
		    
	    setCommandListener(this);
	}

	/* Gets called with the originating display, the item being commanded
	   and the specific command being invoked
	*/
	public final void commandAction(Command cmd, Displayable currDisplay) {
		Alert tempAlert;
		try{
			
		// if the reply to button was pressed
		if(cmd==GalviRo.incMessForm.replyCommand){
			String tempNumber;
			// Reply does nothing when no number can be parsed from the sender.
			if((tempNumber = parseNumber(new String(message.sender))) == null || tempNumber.trim().compareTo("") == 0){
				return;
			}
			
			// reset the editor form
			GalviRo.textEditorForm.reset(false);
			// put the number to prefill the to: field
			TextEditorForm.recipientField.setString(tempNumber);
			try{
			// set focus to the message field
			GalviRo.display.setCurrent(GalviRo.textEditorForm);
			GalviRo.display.setCurrentItem(TextEditorForm.messageField);
			}catch(Exception e){}
		}
		// if the forward button was pressed
		else if(cmd==forwardCommand){
			// reset the editor form
			GalviRo.textEditorForm.reset(false);
			// pre fill the body of the new message
			TextEditorForm.messageField.setString(bodyItem.getText());
			try{
			// set focus to the recipient field
			GalviRo.display.setCurrent(GalviRo.textEditorForm);
			GalviRo.display.setCurrentItem(TextEditorForm.recipientField);
			}catch(Exception e){}
		}
		// if the delete button was pressed
		else if(cmd==GalviRo.incMessForm.deleteCommand){
			cancelCommand = new Command("Cancel", Command.CANCEL, 2);
			
			tempAlert = new Alert("","Delete message?",null,AlertType.WARNING);
			// add the ok and the cancel button
			tempAlert.addCommand(GalviRo.okButton);
			tempAlert.addCommand(cancelCommand);
			
			// This form listens to the alert, so its OK and Cancel come back to commandAction.
			tempAlert.setCommandListener(this);
			// display alert over the current message
			GalviRo.display.setCurrent(tempAlert, this);
		}
		// if the ok button was pressed on the delete alert
		else if(cmd==GalviRo.okButton){
			// message is deleted
			if(messageIndex >= 0){	
				GalviRo.incMessage.removeMessage(messageIndex);
				// refresh the inbox list
				GalviRo.incMessForm.populateList();
				
				// if the message list is not empty, go back to inbox
				if(GalviRo.incMessForm.size() > 0){
					GalviRo.display.setCurrent(GalviRo.incMessForm);
				}else
					// if the message list is empty, go to the text editor form
					GalviRo.display.setCurrent(GalviRo.textEditorForm);
			}
		}
		// if cancel was pressed from the delete a message display
		else if(cmd==cancelCommand){
			GalviRo.display.setCurrent(this);
		}
		// if the back button was pressed
		else if(cmd==GalviRo.incMessForm.backCommand){
			GalviRo.display.setCurrent(GalviRo.incMessForm);
		}
		// allow for creation of new contact record
		else if(cmd==addContactCommand){
			/* open a contact editor filled with the sender of the current message
			 */
			new AccountSyncForm(false, false, false, false, true, message.sender.trim(), "");
		}
			
		}catch(Exception e){}
	}
	
	// parses out the number from the sender field stored in RMS
	public static String parseNumber(String concatenated){
		String tempString, parts[];
	   	parts = GalviRo.split(concatenated.trim(), ' ');
	   	long longTemp;
	   	
	   	try{
	   		// two parts: the number is the second one
	   		if(parts.length == 2){
	   			if((longTemp=Long.parseLong(parts[1])) != -1)
	   				tempString = parts[1];
	   			else
	   				return null;
	   		}
	   		// one part: the number is the whole field
	   		else if(parts.length == 1){
	   			if((longTemp=Long.parseLong(parts[0])) != -1)
	   				tempString = parts[0];
	   			else
	   				return null;
	   		}
	   		// three parts: the number is the third one
	   		else if(parts.length == 3){
	   			if((longTemp=Long.parseLong(parts[2])) != -1)
	   				tempString = parts[2];
	   			else
	   				return null;
	   		}else
	   			return null;
	   	}catch(Exception e){
	   		return null;
	   	}
	   	
	   	return tempString;
   }
	
}
