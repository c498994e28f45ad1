/*
 * A three-item credit menu. Balance check and credit purchase each start a background task behind
 * the shared busy screen, and price check opens a new PriceCheckForm. The busy screen's listener
 * is set to this form, so its abort arrives here and cancels the task that matches the selected
 * index. If any exception occurs, this list is shown again and both task references are dropped.
 */
package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.BalanceTask;
import unnamed.CreditPurchaseTask;

public class CreditForm extends List implements CommandListener {
    public Command okCommand, backCommand;
    public BalanceTask checkBalanceTask;
    public CreditPurchaseTask buyCreditsTask;

    public CreditForm() {
        super("Credit", List.IMPLICIT);
	try{
            append("Check balance", Image.createImage("/checkBalance_logo.png"));
            append("Buy credits", Image.createImage("/buyCredit_logo.png"));
	    append("Price check", Image.createImage("/deliveryReport_logo.png"));
	}catch(Exception e){}
        okCommand = new Command("OK", Command.SCREEN, 1);
        backCommand = new Command("Back", Command.BACK, 3);
        setSelectCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable disp) {
	try{
	    if (command == backCommand) {
		GalviRo.display.setCurrent(GalviRo.textEditorForm);
		return;
	    }

	    if(command == okCommand){
		// The cases follow the append order above: 0 is balance, 1 is purchase and 2 is price
		// check.
		switch(getSelectedIndex()){
		case 0: showBusy();
		    checkBalanceTask = new BalanceTask();
		    checkBalanceTask.start(); 
		    break;    
		case 1: showBusy();
		    buyCreditsTask = new CreditPurchaseTask();
		    // The purchase task is started with startWorker, while the balance task uses start.
		    buyCreditsTask.startWorker();
		    break;
		case 2: 
		    GalviRo.priceCheckForm = new PriceCheckForm();
		    GalviRo.display.setCurrent(GalviRo.priceCheckForm);
		    break;
		}
	    }
	    else if(command == GalviRo.ABORT_COMMAND){
		GalviRo.display.setCurrent(this);
		// The list selection does not change while the busy screen is up, so the selected index
		// still tells which task to cancel.
		switch(getSelectedIndex()){
		case 0: GalviRo.display.setCurrent(this);
		    checkBalanceTask.cancel();
		    checkBalanceTask = null;
		    break;
		case 1: GalviRo.display.setCurrent(this);
		    buyCreditsTask.cancel();
		    buyCreditsTask = null;
		    break;
		}
	    }
        }catch(Exception e){
	    // This runs if a cancel meets a null task or anything else fails, and it leaves no task
	    // reference behind.
	    GalviRo.display.setCurrent(this);
	    checkBalanceTask = null;
	    buyCreditsTask = null;
	}
    }
    
    public final void showBusy() {
	// The listener is set before the screen is shown, so an abort on the busy screen reaches this
	// form's commandAction.
	GalviRo.busy.setCommandListener(this);
        GalviRo.busy.setMessage(GalviRo.busyText);
        GalviRo.display.setCurrent(GalviRo.busy);
    }  
}
