package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.AmountForm;
import unnamed.RequestSender;

/**
 * This screen lets the user purchase credit with a card they have
 * saved before.  The user picks the amounts, one of the saved cards
 * and enters the card's security code, then the purchase details are
 * sent to the server to be processed.
 */
public class CreditPurchaseRegisteredCCForm extends AmountForm implements CommandListener {
    /**
     * Holds one token for each saved card, in the same order as the card choice, so the selected
     * index picks the token sent.
     */
    public String[] cardTokens = null;
    
    /**
     * Create the saved card purchase form
     * @param pOptions purchase options received from the server
     */
    public CreditPurchaseRegisteredCCForm(String[] pOptions ) {
        super("Existing Card Purchase");
	buildForm(pOptions);
    }
    
    /**
     * Builds the purchase form by adding its items
     * @param pOptions purchase options received from the server
     */
    public final void buildForm(String[] pOptions) {
	super.setup(pOptions);
	
	cardChoice = new ChoiceGroup("Select card ending", ChoiceGroup.POPUP);
	
	/* The registered cards are appended to the choice group starting from the 6th response
	 */
	int cards = pOptions.length - 5;
	cardTokens = new String[cards];
	String cardDetail[];
	for(int i=0; i < cards; i++){
	    // A card that cannot be split is skipped; each token goes to its label's row.
	    if((cardDetail = GalviRo.split(pOptions[i+5], ':')).length < 2)
		continue;

	    cardChoice.append(cardDetail[1], null);
	    cardTokens[cardChoice.size() - 1] = cardDetail[0];
	}
	
	securityCodeField = new TextField("Security code/CVV2", "", 4, TextField.NUMERIC);
	this.append(amountChoice);
	this.append(virtualChoice);
	this.append(cardChoice);
	this.append(securityCodeField);
	this.setCommandListener(this);
    }
    
    /**
     * This is called by the system when someone clicks on a command.  We handle
     * the 'submit' command ourself, and call the parent handler on the rest.
     * @param c the command itself
     * @param d the displayable which sent the command (this form)
     */
    public void commandAction (Command c, Displayable d) {
        try {
	    if (c == submitCommand) {
		// check securityCode input
		if (securityCodeField.getString().trim().length() < 3) {
		    GalviRo.showAlert("", "Security code should be 3 digits. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
		
		String purchaseDetails = "";
		int total = totalAmount();
		if (total <= 0) {
		    GalviRo.showAlert("", "Nothing selected to purchase.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
		// The fields are sent in a fixed order, separated by the delimiter: currency, amount,
		// virtual amount, total, card token, code, then seven empty fields. The server reads them
		// by position.
		byte[] bytes = (currency.getBytes());
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, amountChoice.getString(amountChoice.getSelectedIndex()).getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, virtualChoice.getString(virtualChoice.getSelectedIndex()).trim().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, Integer.toString(total).getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, cardTokens[cardChoice.getSelectedIndex()].getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, securityCodeField.getString().getBytes()));
		// Seven trailing delimiters fill the new card fields left unused here, so the field count
		// stays the same as for a new card purchase.
		purchaseDetails += GalviRo.delim+GalviRo.delim+GalviRo.delim+GalviRo.delim+GalviRo.delim+GalviRo.delim+GalviRo.delim;
		bytes = (GalviRo.combine(bytes, purchaseDetails.getBytes()));
		
		// The busy screen is routed to this form so that abort reaches this form's handler.
		GalviRo.busy.setCommandListener(this);
		GalviRo.busy.setMessage(GalviRo.busyText);
		GalviRo.display.setCurrent(GalviRo.busy);
		requestSender = new RequestSender();
		requestSender.start(bytes, this);
	    } else {
		super.handleCommand(c);
	    }
        } catch(Exception e) {
	    // No card chosen, or none to choose: say so instead of doing nothing.
	    GalviRo.showInternalError(this);
	}
    }
    
}
