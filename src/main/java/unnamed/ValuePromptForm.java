package unnamed;

import galviro.GalviRo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A prompt screen: the caller waits for done and then reads result. result and both items are
 * static, so only one prompt is held at a time.
 */
public final class ValuePromptForm extends Form implements CommandListener, ItemCommandListener {
   public Command yesCommand;
   public Command noCommand;
   public Command okCommand;
   public Command cancelCommand;
   public boolean done;
   public static String result;
   
   // variables associated with certain modes of this form
   public static TextField inputField;
   public static StringItem messageItem;
   
   // mode index definitions
   public int mode=0;
   
   /**
    * Modes: 0 takes digits (up to 20), 1 a phone number (up to 16), 2 any text (up to 100), 3 asks
    * yes/no and 4 asks OK/Cancel. Other modes show the message with no command.
    */
   public ValuePromptForm(int caller, String message, int promptMode) {
		super(GalviRo.AppName);
		
	    // specify the mode in use by this instance of valuepromptform
		mode = promptMode;
		
		// create command objects
	    yesCommand    	= new Command("Yes", Command.EXIT, 1);
	    noCommand    	= new Command("No", Command.SCREEN, 2);
	    okCommand		= new Command("OK", Command.EXIT, 1);
	    cancelCommand 	= new Command("Cancel", Command.SCREEN, 2);
	    
	    
	    // modes below 3 prompt for a value
	    if(mode < 3){
	    	if(mode == 0){
	    		inputField = new TextField(message, "", 20, TextField.NUMERIC);
	    		inputField.addCommand(okCommand);
		    	inputField.setItemCommandListener(this);
	    	}
	    	else if(mode == 1){
	    		inputField = new TextField(message, "", 16, TextField.PHONENUMBER);
	    		inputField.addCommand(okCommand);
		    	inputField.setItemCommandListener(this);
	    	}
	    	else if(mode == 2){
	    		inputField = new TextField(message, "", 100, TextField.ANY);

        		inputField.addCommand(okCommand);
	    		inputField.setItemCommandListener(this);
	    	}
	    	
	    	// append an associated textfield to the display, its OK on the form as well
	    	append(inputField);	
	    	addCommand(okCommand);
	    }
	    // otherwise show a message
	    else{
	    	// build the strings needed
	    	messageItem = new StringItem("", message);
	    	
	    	// append messageitem
	    	append(messageItem);
	    	
	    	// if prompting for a yes/no answer
	    	if(mode == 3){
	    		// add content specific to the promptMode, yes/no
 	    		addCommand(yesCommand);
	    		addCommand(noCommand);
	    	}
	    	// if prompting for ok/cancel
	    	else if(mode == 4){
	    		addCommand(okCommand);
	    		addCommand(cancelCommand);
	    	}
	    }
	    	
	    // Initialize variables to default values
	    done = false;
	    
	    // specify command listeners
	    setCommandListener(this);
  }

  /* Gets called with the originating display, the item being commanded
   *  and the specific command being invoked
   */
  public final void commandAction(Command cmd, Displayable currDisplay) {
	  // if yes was pressed
	  if(cmd==yesCommand)
		  result = "1";
	   // if no was pressed
	   else if(cmd==noCommand)
		   result = "2";
	   // if ok was pressed
	   else if(cmd==okCommand)
	   {
		   // Result codes: "1" yes, "2" no, "3" OK on a message, "4" cancel. Typed input gets a
		   // leading "0", so an empty field gives just "0".
		   result = mode>=0 && mode<=2? "0"+inputField.getString(): "3";
	   }
	   // if cancel was pressed
	   else if(cmd==cancelCommand)
		   result = "4";
	   
	   // done is set for any command; an unmatched one leaves result unchanged.
	   done = true;	
  }


  /*
   * Gets called with the command originating display, the item being commanded
   * and the specific item command being invoked. Handles TextField mode-specific commands.
   */
  public final void commandAction(Command cmd, Item cmdItem)
  {
		  // if ok was pressed
		  if(cmd==okCommand)
			  result = mode>=0 && mode<=2? "0"+inputField.getString(): "3";
		  // if cancel was pressed
		  else if(cmd==cancelCommand){
			  result = "4";
		  }
		  
		  done = true;
  }
}
