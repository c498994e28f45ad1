/*
 * Builds a payment form with a secured marker, a popup of fixed top-up amounts in the given
 * currency, a popup for virtual numbers, and Submit and Back commands. setup must run before
 * totalAmount, because it creates both choice groups and parses the unit price and the maximum.
 * totalAmount adds the whole-unit part of the chosen amount to the chosen virtual-number count
 * times the unit price. handleCommand returns to the credit form on Back. On the abort command it
 * shows this form again and cancels the pending request.
 */
package unnamed;

import galviro.GalviRo;

import frontend.CreditForm;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class AmountForm extends Form {


    public AmountForm(String s) {
		super(s);
	}
    
    public final void setup(String details[])
    {
    	// The padlock image is loaded from the application resources, and any failure there is
    	// swallowed so the rest of the form still builds without the marker.
    	try {
			securedLabel = new StringItem("Secured", "");
			securedLabel.setLayout(Item.LAYOUT_RIGHT | Item.LAYOUT_TOP | Item.LAYOUT_SHRINK);
			append(securedLabel);

			padlockIcon = new ImageItem("", Image.createImage("/padlock.png"),
					Item.LAYOUT_RIGHT | Item.LAYOUT_TOP | Item.LAYOUT_NEWLINE_AFTER, "");
			padlockIcon.setPreferredSize(12, 15);
			append(padlockIcon);
		} catch (Exception e) {

		}
    	// details holds the currency at index 0, the unit price text at index 1 and the maximum
    	// virtual-number count at index 2; fewer than three entries throws.
    	currency = details[0];
        amountChoice = new ChoiceGroup("Enter amount in " + currency, ChoiceGroup.POPUP);
        amountChoice.append("0.00", null);
        amountChoice.append("5.00", null);
        amountChoice.append("10.00", null);
        amountChoice.append("15.00", null);
        amountChoice.append("20.00", null);
        
        amountChoice.setLayout(Item.LAYOUT_LEFT);
        
        // Only the part before the decimal point is kept, so "5.99" gives a unit price of 5; text
        // that is not a whole number throws NumberFormatException.
        if(details[1].indexOf(".") != -1)
        	unitPrice = Integer.parseInt(details[1].substring(0, details[1].indexOf(".")));
        else
        	unitPrice = Integer.parseInt(details[1]);

        maxVirtual = Integer.parseInt(details[2]);

        // The label shows the original price text, not the truncated value.
        virtualChoice = new ChoiceGroup("Virtual numbers at " + details[0] + " " + details[1] + " each", ChoiceGroup.POPUP);
        virtualChoice.append("0", null);
        // "1" is offered only when the maximum is positive, and no higher count is ever offered.
        if(maxVirtual > 0)
        	virtualChoice.append("1", null);

        submitCommand = new Command("Submit", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		addCommand(submitCommand);
		addCommand(backCommand);
    }
    
    public final int totalAmount()
    {
        int amount;
        
        // Cents are dropped before adding. Example: "15.00" with one virtual number at unit price
        // 5 gives 15 + 1 * 5 = 20.
        if(amountChoice.getString(amountChoice.getSelectedIndex()).indexOf(".") != -1)
    		amount = Integer.parseInt(amountChoice.getString(amountChoice.getSelectedIndex()).substring(0, amountChoice.getString(amountChoice.getSelectedIndex()).indexOf(".")));
        else
        	amount = Integer.parseInt(amountChoice.getString(amountChoice.getSelectedIndex()));
        
        amount += Integer.parseInt(virtualChoice.getString(virtualChoice.getSelectedIndex())) * unitPrice;

        return amount;
    }
    
    public final void handleCommand(Command command) throws Exception
    {
    	// Commands are compared by identity, so only these exact Command instances match.
    	if(command == backCommand) 
        {
    		// The credit form is created lazily the first time the user goes back.
    		if(GalviRo.creditForm == null)
    			GalviRo.creditForm = new CreditForm();
    		GalviRo.display.setCurrent(GalviRo.creditForm);
        } else if(command == GalviRo.ABORT_COMMAND) {
        	GalviRo.display.setCurrent(this);
        	// requestSender must be non-null when the abort arrives, and it is cleared after
        	// cancelling.
        	requestSender.cancel();
        	requestSender = null;
        }
    }

    public RequestSender requestSender;
    public ChoiceGroup amountChoice;
    public ChoiceGroup virtualChoice;
    public StringItem securedLabel;
    public ImageItem padlockIcon;
    
    public ChoiceGroup cardChoice;
    public String currency;
    public int unitPrice;
    public int maxVirtual;
    public Command submitCommand;
    public Command backCommand;
    public TextField securityCodeField;
}
