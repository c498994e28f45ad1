package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;


/**
 * Handles the user's choice of which payment method to
 * use to purchase credit.
 */
public class CreditPurchaseChoiceForm extends List implements CommandListener {
    /**
     * The server options are stored in a static field, so they are shared by every instance and
     * replaced by the newest one.
     */
    public Command backCommand;
    public static String[] purchaseOptions;
    
    public CreditPurchaseChoiceForm(String[] pOptions) {
        super("Purchase with:", List.IMPLICIT);
	purchaseOptions = pOptions;
	
        // Index 4 of the options turns on saved card and index 3 turns on SMS topup; the value "0"
        // means off. A shorter array throws here.
        append("New card", null);
	/* Check the response at index 4 to see if saved card payment is allowed,
	 * if it's allowed add to the menu.
	 */
	if(!purchaseOptions[4].equals("0"))
	    append("Saved card", null); 
	/* Check the response at index 3 to see if topup by SMS is allowed,
	 * if it's allowed add to the menu.
	 */
	if(!purchaseOptions[3].equals("0")){
	    // When saved card is missing, the blank line takes index 1, so the choice handler checks
	    // the flag as well as the index.
	    append(" ", null);
	    append("OR Topup by SMS", null);	    
	}

        backCommand = new Command("Back", Command.BACK, 1);
        setSelectCommand(GalviRo.okButton);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable disp) {
        try {
	    if(command == GalviRo.okButton) {
		if(getSelectedIndex() == 0) {
		    // user selected a new card, get deposit amount
		    GalviRo.dirPurForm = new DirectCreditPurchaseForm(purchaseOptions);
		    // The new form is shown, then the amount choice is focused; MicroEmulator's
		    // setCurrentItem does not switch screens by itself.
		    GalviRo.display.setCurrent(GalviRo.dirPurForm);
		    GalviRo.display.setCurrentItem(GalviRo.dirPurForm.amountChoice);		    
		}
		/* display the saved card form if the menu option at index 1 was selected
		 * and if saved card payments are allowed.
		 */
		else if(getSelectedIndex() == 1 && !purchaseOptions[4].equals("0")) {
		    // user selected to purchase with a saved card, get deposit amount
		    GalviRo.purRegCCForm = new CreditPurchaseRegisteredCCForm(purchaseOptions);
		    GalviRo.display.setCurrent(GalviRo.purRegCCForm);
		    GalviRo.display.setCurrentItem(GalviRo.purRegCCForm.amountChoice);
		}
		/* display instructions for how to top up by SMS if a menu option from
		 * index 2 on was selected and if topup by SMS is allowed.
		 */
		else if(getSelectedIndex() >= 2 && !purchaseOptions[3].equals("0") ) {
		    // The SMS topup instructions come straight from the option at index 3.
		    GalviRo.showAlert("", purchaseOptions[3], AlertType.INFO, GalviRo.crePurChoiceForm, Alert.FOREVER);
		}
	    } else if(command == backCommand) {
		GalviRo.display.setCurrent(GalviRo.creditForm);
	    }	    
        } catch(Exception e) {}
    }
    
}
