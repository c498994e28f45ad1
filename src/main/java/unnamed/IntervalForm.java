/*
 * Lets the user pick how often to check for new messages with a gauge from 0 to 9. The stored
 * value is loaded on construction and saved when OK is pressed. Each gauge change rewrites the
 * label as a readable interval. Saving a positive value starts the shared message checker if none
 * is running yet.
 */
package unnamed;

import galviro.GalviRo;

import frontend.TextEditorForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class IntervalForm extends Form implements CommandListener, ItemStateListener {

    public IntervalForm() {
    	 super("Check incoming");
		okCommand = new Command("OK", Command.BACK, 1);
		// Interactive gauge with maximum 9 and initial value 0; loadInterval may overwrite both
		// the value and the label.
		intervalGauge = new Gauge("Check interval", true, 9, 0);
		loadInterval();

		// Add controls
		append(intervalGauge);
		
		// Add commands
        addCommand(okCommand);
        
        // Set up listeners
        setItemStateListener(this);
    	setCommandListener(this);
		
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        // The screen switches back to settings before the save, so the store write happens after
        // the screen change.
        if(command == okCommand) {
        	GalviRo.display.setCurrent(GalviRo.settingsForm);
        	saveInterval();
        }
    }

    public final void itemStateChanged(final Item item) {
        if(item == intervalGauge) {
        	intervalGauge.setLabel(describeInterval(intervalGauge.getValue()));
        }
		// This form is shown again after every item change, not only after gauge changes.
		GalviRo.display.setCurrent(this);
    }
    
    private void loadInterval() {
		String incomingInterval  = new String(GalviRo.store.getCheckInterval());
		// An empty stored value leaves the gauge at 0 with its default label.
		if(incomingInterval.equals("")) return;
		int interval;
		
		try {
			interval = Integer.parseInt(incomingInterval);
		} catch (Exception e) {
			// An unparsable stored value falls back to 0, which is described as "never".
			interval = 0;
		}
		intervalGauge.setValue(interval);
		intervalGauge.setLabel(describeInterval(interval));
	}
    
    private void saveInterval() {
    	GalviRo.store.setCheckInterval(Integer.toString(intervalGauge.getValue()).getBytes());
    	// The checker is started only once; setting the value back to 0 does not stop it here.
    	if(intervalGauge.getValue() > 0 && TextEditorForm.incomingChecker == null) {
    		TextEditorForm.incomingChecker = new NewMsgChecker();
    		TextEditorForm.incomingChecker.start();
    	}
    }
    
    private static String describeInterval(int interval) {
    	// Steps 4 to 9 map to five-minute multiples offset by three, so step 4 gives 5 minutes and
    	// step 9 gives 30. Steps 0 to 3 are replaced by the special cases below.
    	String timing = " every: " + ((interval - 3) * 5) + " minutes";
    	if(interval <= 0)
    		timing = ": never";
    	else if(interval == 1)
    		timing = " every: 30 seconds";
    	else if(interval == 2)
    		timing = " every: 1 minute";
    	else if(interval == 3)
    		timing = " every: 2 minutes";

    	return "Check" + timing + ".";
    }


    public Command okCommand;
    public Gauge intervalGauge;
}
