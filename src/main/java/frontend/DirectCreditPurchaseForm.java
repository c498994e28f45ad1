package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.AmountForm;
import unnamed.RequestSender;

/**
 * This screen takes payment details for a new card payment.  The form has
 * fields for the cardholder's name, card number, expiry date, etc.
 */
public class DirectCreditPurchaseForm extends AmountForm implements CommandListener {
    
    public TextField cardHolderName;
    public TextField cardNumber;        
    public TextField expiryDate;        
    public TextField startDate;
    public TextField issueNumber;  	
    public TextField securityCode;
    private ChoiceGroup saveCardChoice;
    public TextField  postCode;
    
    /**
     * Create the new card purchase form
     * @param pOptions purchase options received from the server
     */
    public DirectCreditPurchaseForm(String[] pOptions) {
	super("New Card Purchase");		     
	buildForm(pOptions);
    }

    /**
     * Builds the purchase form by adding its items
     * @param pOptions purchase options received from the server
     */
    public final void buildForm(String[] pOptions) {
	super.setup(pOptions);

	// The maximum lengths limit input, such as 19 digits for the card number and 4 for MMYY dates,
	// CVV and issue number.
	cardHolderName = new TextField("Card holder name *", "", 40, TextField.ANY);
	// A phone number field takes the digits: MicroEmulator's NUMERIC fields refuse more than an
	// int holds, and a card number has 13 to 19 digits.
	cardNumber = new TextField("Card number *", "", 19, TextField.PHONENUMBER);
	/* Format of the date as MMYY */
	expiryDate = new TextField("Expiry date (MMYY) e.g. 1109 *", "", 4, TextField.NUMERIC);	
	startDate = new TextField("Start date (MMYY) e.g. 1206", "", 4, TextField.NUMERIC);
	issueNumber = new TextField("Issue number", "", 4, TextField.NUMERIC);  	
	securityCode = new TextField("Security code/CVV2 *", "", 4, TextField.NUMERIC);
	postCode = new TextField("PostCode/Zip *", "", 10, TextField.ANY);
	saveCardChoice = new ChoiceGroup("Save this card?", ChoiceGroup.MULTIPLE);
	saveCardChoice.append("Yes", null);

	this.append(amountChoice);
	this.append(virtualChoice);
	StringItem mInfo = new StringItem("Card Details  * = Required","");
	mInfo.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);
	this.append(mInfo);
	this.append(cardHolderName);
	this.append(cardNumber);
	this.append(expiryDate);
	this.append(startDate);
	this.append(issueNumber);
	this.append(securityCode);
	this.append(postCode);
	this.append(saveCardChoice);
	this.setCommandListener(this);
    }

    /**
     * This is called by the system when someone clicks on a command.  We handle
     * the 'submit' command ourself, and call the parent handler on the rest.
     * @param c the command itself
     * @param d the displayable which sent the command (this form)
     */
    public void commandAction(Command c, Displayable d) {
        try {
	    if (c == submitCommand) {

		// The checks run in the order the fields appear on the form, and only the first failing
		// check is reported.
		if (cardHolderName.getString().trim().length() < 4) {
		    GalviRo.showAlert("", "Card holder name should be at least 4 characters. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
			
		if (cardNumber.getString().trim().length() < 13) {
		    GalviRo.showAlert("", "Card number should be at least 13 digits. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
		
		if (expiryDate.getString().trim().length() < 4) {
		    GalviRo.showAlert("", "Card expiry date should be 4 digits. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
			
		// An empty start date is accepted because the field is optional; any other value needs all
		// 4 digits.
		if (startDate.getString().trim().length() > 0 && startDate.getString().trim().length() < 4) {
		    GalviRo.showAlert("", "Card start date should be either 0 or 4 digits. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
			
		if (securityCode.getString().trim().length() < 3) {
		    GalviRo.showAlert("", "Card security code should be 3 digits. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
			
		if (postCode.getString().trim().length() < 2) {
		    GalviRo.showAlert("", "Invalid Statement Address PostCode/Zip Code. Please retry.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
		
		String purchaseDetails = "";
		int total = totalAmount();
		if (total <= 0) {
		    GalviRo.showAlert("", "Nothing selected to purchase.", AlertType.WARNING, this, Alert.FOREVER);
		    return;
		}
		// The fields are sent in a fixed order, separated by the delimiter: currency, amount,
		// virtual amount, total, an empty token, code, name, number, expiry, start, issue,
		// postcode, save flag.
		byte[] bytes = (currency.getBytes());
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, amountChoice.getString(amountChoice.getSelectedIndex()).getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, virtualChoice.getString(virtualChoice.getSelectedIndex()).getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, Integer.toString(total).getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		// Two delimiters in a row leave the card token empty, which keeps the field positions the
		// same as in a saved card purchase.
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, securityCode.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, cardHolderName.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, cardNumber.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, expiryDate.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, startDate.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, issueNumber.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		bytes = (GalviRo.combine(bytes, postCode.getString().getBytes()));
		bytes = (GalviRo.combine(bytes, GalviRo.delim.getBytes()));
		
		// The save flag is sent as "1" when Yes is ticked and "0" when it is not.
		if(saveCardChoice.isSelected(0))
		    purchaseDetails = "1";
		else
		    purchaseDetails = "0";
		
		bytes = (GalviRo.combine(bytes, purchaseDetails.getBytes()));
		
		// The busy screen is routed to this form before it is shown, so that abort reaches this
		// form's handler.
		GalviRo.busy.setCommandListener(this);
		GalviRo.busy.setMessage(GalviRo.busyText);
		GalviRo.display.setCurrent(GalviRo.busy);
		requestSender = new RequestSender();
		requestSender.start(bytes, this);
		
	    } else {
		super.handleCommand(c);
	    }
        } catch(Exception e) {
	    
	}
    }
    
}
