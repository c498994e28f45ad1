/*
 * A centred message over a busy image with the shared ABORT_COMMAND. Callers set its listener and
 * message before showing it, so the abort goes to whichever screen showed it last.
 */
package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class Busy extends Form
{
    public StringItem messageItem; 
    
    public Busy(String title, String message) {
        super(title);
        messageItem = new StringItem("", message);
        messageItem.setLayout(Item.LAYOUT_CENTER);
        addCommand(GalviRo.ABORT_COMMAND);
        append(messageItem);
        append(new ImageItem("", GalviRo.busyImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE, ""));
    }
    
    /**
     * Only the text changes, so the same busy screen can be reused with a new message.
     */
    public final void setMessage(String message) {
        messageItem.setText(message);
    }
}
