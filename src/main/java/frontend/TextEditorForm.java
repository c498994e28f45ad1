/*
 * Runs the main compose screen: a recipient field and a message field, with commands that open the
 * other screens, send the message through SmsSendTask, or abort a send. The constructor starts a
 * background thread whose run() builds the inbox screen, loads stored incoming messages and, when
 * a check interval is set, starts NewMsgChecker. The send path strips number prefixes, checks the
 * number and message, decodes the send-from setting, shows the shared busy screen and hands off to
 * SmsSendTask. The busy screen's ABORT_COMMAND comes back here to cancel the send. reset and
 * updateRecipientSummary swap form element 0 between the recipient field and a summary of selected
 * contacts and groups.
 */
package frontend;

import galviro.GalviRo;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import storage.IncMessage;

import unnamed.AccountSyncForm;
import unnamed.NewMsgChecker;
import unnamed.SmsSendTask;

public class TextEditorForm 
   extends Form
   implements CommandListener, Runnable
{
   // Widgets
   public static TextField  recipientField, messageField;
   /**
    * These fields are static: SettingsForm changes messageField's limit directly, and form element
    * 0 holds either recipientField or recipientSummaryItem.
    */
   public static StringItem recipientSummaryItem;
   // Commands
   public Command exitCommand,sendCommand,webContactsCommand,
                   creditCommand, clearTextCommand, settingsCommand,
                   synchroniseCommand,sendToFriendCommand,
                   minimiseCommand, inboxCommand;
   
   
   // Background threads & tasks
   public Thread       workerThread;
   public SmsSendTask  messageSender;
   /**
    * Created only in run(), and only when the check interval is above zero.
    */
   public static NewMsgChecker incomingChecker;
   
   // Utility counters
   public int recipientCount = 0, groupCount = 0;
      
   
   public TextEditorForm() 
   {
      super("Write SMS");
      // The thread is created here but started only at the end of the constructor, after the
      // fields exist.
      workerThread = new Thread(this);
      
      recipientField       = new TextField("To: ","", 20,
                                      TextField.PHONENUMBER);
      recipientSummaryItem = new StringItem("To: ", "");
      // The field starts with a 459-character limit, which is lowered to 160 below when the stored
      // size setting is "0".
      messageField         = new TextField("Message:","",459,TextField.ANY);
      minimiseCommand      = new Command("Minimise",Command.BACK, 1);
      sendCommand         = new Command("Send message",Command.ITEM, 1);
      webContactsCommand  = new Command("Web contacts",Command.ITEM, 2);
      inboxCommand        = new Command("Inbox",Command.ITEM,3);
      clearTextCommand    = new Command("Clear text",Command.ITEM, 4);
      settingsCommand     = new Command("Settings",Command.ITEM, 5);   
      creditCommand       = new Command("Credit",Command.ITEM, 6);
      synchroniseCommand  = new Command("Synchronise",Command.ITEM, 7);
      sendToFriendCommand = new Command("Send to friend",Command.ITEM, 8);
      exitCommand         = new Command("Exit",Command.EXIT, 10);
      
      
      append(recipientField);

      this.getWidth();
      this.getHeight();
      
      append(messageField);
      addCommand(minimiseCommand);
      addCommand(sendCommand);
      addCommand(webContactsCommand);
      addCommand(inboxCommand);
      addCommand(clearTextCommand);
      addCommand(creditCommand);
      addCommand(settingsCommand);
      addCommand(synchroniseCommand);
      addCommand(sendToFriendCommand);
      addCommand(exitCommand); 
      
      setCommandListener(this);
      
      // Any stored value other than "0", including an empty one, gives 459, the same default
      // SettingsForm uses.
      String setting = new String(GalviRo.store.getMessageSize());
      if (setting.equals("0")) {
         messageField.setMaxSize(160);               
      }
      
      else {
         messageField.setMaxSize(459);
      }

      // Loading the inbox runs on this thread, so the constructor returns without waiting for it.
      workerThread.start();
   }
   
   public void run() { 
      GalviRo.incMessForm   = new InboxForm();
      GalviRo.incMessage    = new IncMessage();
      GalviRo.incMessage.load();

      // An interval of zero or less means no checker is started.
      if (NewMsgChecker.getCheckInterval() > 0)  {
         incomingChecker = new NewMsgChecker();
         incomingChecker.start();
      }
   }

   public void commandAction(Command c, Displayable s) {
      if (c == exitCommand) {
         // Exit only sets GalviRo.kill and returns; this screen stays current.
         GalviRo.kill = true;
         return;
      }
      
      else if (c == clearTextCommand) {
         reset(true);
      }
      
      else if (c == minimiseCommand) {
         // Passing null to Display.setCurrent asks the device to move the application to the
         // background.
         GalviRo.display.setCurrent(null);
      }
      
      else if (c == inboxCommand) {
         if (GalviRo.incMessForm != null) {
            // run() creates incMessage after incMessForm: until then the inbox counts as empty.
            if (GalviRo.incMessage == null || GalviRo.incMessage.messages.size() < 1) {
               GalviRo.showAlert("", "Inbox empty!", 
                                  AlertType.ERROR, this,Alert.FOREVER);
               return;
            }
            
            // When the inbox screen exists and has messages, it is shown through
            // showIncomingAlert(false).
            GalviRo.incMessForm.showIncomingAlert(false);
         }
         
         else {
            if (GalviRo.incMessage == null || GalviRo.incMessage.messages.size() < 1) {
               GalviRo.showAlert("", "Inbox empty!", 
                                  AlertType.ERROR, this,Alert.FOREVER);
               return;
            }
            
            // Without an inbox screen, a new one is built and filled before it is shown.
            GalviRo.incMessForm = new InboxForm();
            GalviRo.incMessForm.populateList();
            GalviRo.display.setCurrent(GalviRo.incMessForm);
         }
      }
      
      else if (c == creditCommand) {
         // A new credit screen is built each time, while the address book and settings screens
         // below are created once and reused.
         GalviRo.creditForm   = new CreditForm();
         GalviRo.display.setCurrent(GalviRo.creditForm);
      }
      
      else if (c == webContactsCommand) { 
         if (GalviRo.aBookForm == null) {
            GalviRo.aBookForm    = new AddressBookForm();
         }
         
         GalviRo.display.setCurrent(GalviRo.aBookForm);
      }
      
      else if (c == settingsCommand) {
         if (GalviRo.settingsForm == null) {
            GalviRo.settingsForm = new SettingsForm();
         }
         
         GalviRo.display.setCurrent(GalviRo.settingsForm);
      }
      
      else if (c == sendCommand) {
         try {
            String phone = recipientField.getString();
            if (phone.length() > 0) {
               // Leading "00" and "+" are removed repeatedly and each result is written back to
               // the field. Example: "+0044" becomes "0044", then "44".
               while ((phone.startsWith("00")) || (phone.startsWith("+"))) {
                  if (phone.startsWith("00")) {
                     phone = phone.substring(2);
                     recipientField.setString(phone);
                  }

                  else if (phone.startsWith("+")) {
                     phone = phone.substring(1);
                     recipientField.setString(phone); 
                  }
               }
            }
                         
            if(!hasRecipients()) {
               GalviRo.showAlert("Error!","Please add recipients.",
                              AlertType.ERROR, this, Alert.FOREVER);
               return;
            }
            
            else {
               // An empty field (recipients picked from the web forms), "12345", "72633" and 4- or
               // 5-digit numbers pass. Any other number shorter than 8 digits is rejected; for
               // example "1234567" fails and "98765" passes.
               if (recipientField.getString().length()!=0 &&
                  !recipientField.getString().equals("12345") &&
                  !recipientField.getString().equals("72633") &&
                  recipientField.getString().length()!=4 &&
                  recipientField.getString().length()!=5 &&
                  (recipientField.getString().length() < 8))
               {
                  GalviRo.showAlert("", "Phone number should be at least " +
                        "8 digits, please retry.", AlertType.ERROR, this, Alert.FOREVER);
                  return;
               }


               else {
                  // "72633" sends no message. It opens AccountSyncForm with that number as the
                  // last argument, before the message text is checked.
                  if (recipientField.getString().equals("72633")) {
                     new AccountSyncForm(false, false, false, false, false, "", "72633");
                     return;
                  }
                 
                  // A message that is empty or only whitespace is rejected.
                  if (messageField.getString().trim().length() < 1) {
                     GalviRo.showAlert("", "No message.", 
                                        AlertType.ERROR, this,Alert.FOREVER);
                     return;
                  }

                  else {  
                     String[] sendFrom = null;
                     String from       = null;
                     
                     // Parse the send-from setting
                     try {
                        // The stored index decides the sender: 0 or 1 is passed on as "0" or "1",
                        // and n of 2 or more becomes "2" followed by stored number n - 2. Example:
                        // with two stored numbers, index 3 gives "2" plus the second number, and
                        // an index past the list gives "0".
                        String sendFromSetting = new String(GalviRo.store.getSendFrom());
                        int    sendFromIndex = Integer.parseInt(sendFromSetting);
                        byte[] sendFromNumbers = GalviRo.store.getSendFromNumbers();
                        if ((sendFromNumbers == null) || (sendFromNumbers.length < 8))
                           sendFrom = null;
                        
                        else
                           if ((sendFrom = GalviRo.split(new String(sendFromNumbers),':')) 
                                           == null)
                              sendFrom = new String[0];

                        if (sendFromIndex <= 1) {
                           from = Integer.toString(sendFromIndex);
                        }
                        
                        else if (sendFromIndex > 1) {
                           if (sendFromIndex-2 < sendFrom.length)  {
                              from = "2" + sendFrom[sendFromIndex-2];
                           }
                           
                           else 
                              from = "0";
                        }
                        
                        else from = "0";
                     }
                     
                     catch (Exception ex) {
                        // A send-from setting that doesn't parse as a number ends in the outer
                        // catch, which shows the ERROR_INTL alert.
                        throw ex;
                     }
                     
                     // Show busy form
                     GalviRo.display.setCurrent(GalviRo.busy);
                     GalviRo.busy.setMessage(GalviRo.busyText);
                     // Making this form the busy screen's listener is what routes ABORT_COMMAND to
                     // the branch at the end of commandAction.
                     GalviRo.busy.setCommandListener(this);
                     
                     // Send text message
                     Vector recipients = new Vector();
                     try {
                        // The typed number is added only when its trimmed length is over 2;
                        // otherwise the recipients vector passed to sendSms is empty.
                        if (recipientField.getString().trim().length() > 2)
                           recipients.addElement(recipientField.getString());
                     }
                     
                     catch (Exception ex) {
                        throw new Exception(" ");
                     }
                     
                     messageSender = new SmsSendTask();
                     // The report code and send type are passed on as the raw strings from the
                     // store.
                     messageSender.sendSms(recipients,
                                           from,
                                           new String(GalviRo.store.getReportMode()),
                                           new String(GalviRo.store.getSendType()),
                                           GalviRo.version,
                                           messageField.getString().trim()); 
                     return;
                  }                  
               }
            }            
         }
         
         catch (Exception ex) {
            // Any exception raised on the send path ends here with the generic error alert, and
            // the editor stays on screen.
            GalviRo.showAlert("", GalviRo.ERROR_INTL, AlertType.ERROR, 
                               this,Alert.FOREVER);            
         }
      }
      
      else if (c == synchroniseCommand) {
         new AccountSyncForm(true, false, false, false, false, "", "");
      }
      
      else if (c == sendToFriendCommand) {
         new AccountSyncForm(false, false, false, true, false, "", "");
      }

      
      else if (c == GalviRo.ABORT_COMMAND) {
         // Abort closes the shared socket streams, shows this editor again, then cancels the task
         // and drops the reference to it.
         GalviRo.socket3x.closeStreams();
         GalviRo.display.setCurrent(this);
         messageSender.cancel();
         messageSender         = null;
      }
   }
   
   /**
    * True when the field has any text, or when either web selection form exists and has at least
    * one selected contact.
    */
   private static boolean hasRecipients() {
      if (recipientField.getString().length()      !=                    0)
         return true;
      
      if (GalviRo.addRecpWebForm != null) 
         if (GalviRo.addRecpWebForm.selectedContacts.size() > 0)
            return true;
      
      if (GalviRo.addGrpWebForm != null) 
         if (GalviRo.addGrpWebForm.selectedContacts.size() > 0)
            return true;
      
      return false;
   }
   
   /**
    * Clears both fields and counters and drops both web selection forms, so hasRecipients finds no
    * recipients. The summary update then puts an empty recipient field back in element 0.
    */
   public final void reset(boolean toRecipient) {
      messageField.setString("");
      recipientField.setString("");
      recipientCount = 0;
      groupCount     = 0;
      GalviRo.addRecpWebForm = null;
      GalviRo.addGrpWebForm  = null;
      updateRecipientSummary(toRecipient);
   }
   
   /**
    * With either count above zero, element 0 becomes a summary. Example: counts 1 and 3 give "1
    * contact and 3 groups", and counts 0 and 1 give "1 group". Otherwise a new empty number field
    * replaces element 0. It gets focus when toRecipient is true, and any exception from
    * setCurrentItem is ignored.
    */
   public final void updateRecipientSummary(boolean toRecipient) {
      if ((recipientCount > 0) || (groupCount > 0)) {
         recipientSummaryItem = new StringItem("To: ", "");
         recipientField.setString("");
         String summary = "";

         if(recipientCount > 0) {
            summary += recipientCount + " contact";
            if (recipientCount != 1) summary += "s";
            
            if(groupCount > 0) {
               summary += " and " + groupCount + " group";
               if (groupCount != 1) summary += "s";
            }
         }
         
         else {
            summary += groupCount + " group";
            if (groupCount != 1) summary += "s";
         }
         
         recipientSummaryItem.setText(summary);
         set(0,recipientSummaryItem);
      }
      
      else {
         recipientSummaryItem.setText("");
         recipientField = new TextField("To: ", "", 20, 
                                        TextField.PHONENUMBER);
         set(0,recipientField);
         if (toRecipient) {
            try {
               GalviRo.display.setCurrentItem(recipientField);
            }
            
            catch (Exception ex) {
            }
         }
      }
   }   
}
