/*
 * Shows a settings menu as an implicit List of nine rows; choosing a row opens a sub-list or form
 * preloaded from GalviRo.store, and confirming a sub-list comes back here and writes the choice to
 * the store. On selectCommand, commandAction records the chosen row in lastSelectedIndex. When a
 * sub-list later sends subListOkCommand, applySetting uses that saved row to decide which list to
 * read, so the two calls must happen in that order. Settings are stored as decimal digit strings
 * in byte arrays, and rows 4 and 5 share one stored report code. applySetting writes nothing for
 * rows 0, 6 and 7, which open separate forms.
 */
package frontend;

import galviro.GalviRo;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.AccountSyncForm;
import unnamed.AlertSettingsForm;
import unnamed.IntervalForm;
import unnamed.InboxSizeForm;

public class SettingsForm 
   extends List 
   implements CommandListener
{
   /**
    * subListOkCommand is the select command of every sub-list, so picking an item in any of them
    * reaches commandAction as this one command, and lastSelectedIndex tells which list it came
    * from.
    */
   public Command backCommand = new Command("Back", Command.BACK, 2),
                  okCommand = new Command("OK", Command.BACK, 1),
                  selectCommand = new Command("Select", Command.OK, 1),
                  subListOkCommand = new Command("OK", Command.BACK, 1);

   /**
    * Sub-lists are built once in the constructor with this form as their listener; sendFromList is
    * replaced by a fresh list each time row 1 is opened with sender numbers stored.
    */
   public List sendFromList, messageSizeList, receiveTypeList, 
      sendTypeList, deliveryReportsList, sendReportsList;
   
   /**
    * inboxSizeForm and checkIncomingForm are recreated on every visit, while alertSettingsForm is
    * created on first use and then reused.
    */
   public InboxSizeForm inboxSizeForm;
   public IntervalForm checkIncomingForm;
   public AlertSettingsForm alertSettingsForm;


   /**
    * Row of the main list that was last opened; applySetting reads it when a sub-list is
    * confirmed. It starts at 0, a row applySetting ignores.
    */
   public int lastSelectedIndex = 0;

   public SettingsForm() {
      super("Settings", List.IMPLICIT);

      // The append order fixes the row indices 0 to 8 that both commandAction and applySetting
      // branch on, so reordering these rows means changing both methods.
      append("New message alert", null);
      append("Send from",         null);
      append("Message size",      null);
      append("Send type",         null);
      append("Delivery reports",  null);
      append("Send reports",      null);
      append("Check incoming",    null);
      append("Inbox size",        null);
      append("Receive type",      null);

      // Each sub-list stores the index of the chosen item, so item order is the stored value: "Own
      // number" stores "0" and "Anonymous" stores "1".
      sendFromList = new List("Send from", Choice.IMPLICIT);
      sendFromList.append("Own number", null);
      sendFromList.append("Anonymous",  null);
      sendFromList.setSelectCommand(subListOkCommand);
      sendFromList.setCommandListener(this);

      messageSizeList = new List("Message size", Choice.IMPLICIT);
      messageSizeList.append("160 characters", null);
      messageSizeList.append("459 characters", null);
      messageSizeList.setSelectCommand(subListOkCommand);
      messageSizeList.setCommandListener(this);
      
      sendTypeList = new List("Send type", Choice.IMPLICIT);
      sendTypeList.append("Send by SMS only",  null);
      sendTypeList.append("Try for free first", null);
      sendTypeList.setSelectCommand(subListOkCommand);
      sendTypeList.setCommandListener(this);

      deliveryReportsList = new List("Delivery reports", Choice.IMPLICIT);
      deliveryReportsList.append("Off",         null);
      deliveryReportsList.append("On",          null);
      deliveryReportsList.append("Failed only", null); 
      deliveryReportsList.setSelectCommand(subListOkCommand);
      deliveryReportsList.setCommandListener(this);
      
      sendReportsList = new List("Send reports", Choice.IMPLICIT);
      sendReportsList.append("Web",      null);
      sendReportsList.append("GalviRo", null); 
      sendReportsList.setSelectCommand(subListOkCommand);
      sendReportsList.setCommandListener(this);
      
      receiveTypeList = new List("Receive type", Choice.IMPLICIT);
      receiveTypeList.append("Dont allow free SMS", null);
      receiveTypeList.append("Allow free SMS",      null); 
      receiveTypeList.setSelectCommand(subListOkCommand);
      receiveTypeList.setCommandListener(this);
      
      addCommand(backCommand);
      setCommandListener(this);
      // Replacing the default select command makes choosing a row arrive in commandAction as
      // selectCommand.
      setSelectCommand(selectCommand);
   }
   
   public void commandAction(Command c, Displayable s) {
      // Back returns to the message editor without writing any setting.
      if (c == backCommand) {
         GalviRo.display.setCurrent(GalviRo.textEditorForm);
         return;
      }
      
      else if (c == okCommand) {
         GalviRo.display.setCurrent(GalviRo.textEditorForm);
         return;
      }
      
      else if (c == selectCommand) {
         int last = getSelectedIndex();
         lastSelectedIndex = last;
         String mode;
         String[] numbers;
         int i;
         int reportMode;
         
         if (last == 0) {
            if (alertSettingsForm == null) {
               alertSettingsForm = new AlertSettingsForm();
            }
            
            GalviRo.display.setCurrent(alertSettingsForm);
         }
         
         if (last == 1) {
            // The stored bytes hold extra sender numbers separated by ':'. They are appended after
            // the two fixed items, so list index 2 + k is numbers[k], and the send path decodes it
            // the same way.
            byte values[] = GalviRo.store.getSendFromNumbers();
            
            int len = 0;
            if (values == null) 
               len = 0;
            else {
               String sendFromStr;
               try {
                  sendFromStr = new String(values);
                  numbers = GalviRo.split(sendFromStr, ':');
               }
               
               catch (Exception ex) {
                  numbers = null;
               }
               
               // Building a new list each time keeps numbers from earlier visits from piling up
               // after the fixed items.
               sendFromList = new List("Send from:", Choice.IMPLICIT);
               sendFromList.append("Own number", null);
               sendFromList.append("Anonymous",  null);
               sendFromList.setSelectCommand(subListOkCommand);
               sendFromList.setCommandListener(this);
               // If the byte-to-string or split step threw, numbers is null here and numbers.length throws
               // a NullPointerException.
               for (i = 0; i < numbers.length; i++) {
                  System.out.println(numbers[i]);
                  sendFromList.append(numbers[i], null);
               }
               
               len = numbers.length;
            }
            
            // An empty stored value leaves the list's selection as it was, and a value that
            // doesn't parse selects "Own number".
            mode = new String(GalviRo.store.getSendFrom());
            if (mode.trim().compareTo("") != 0) {
               int m = 0;
               
               try {
                  m = Integer.parseInt(mode.trim());
               }
               
               catch (Exception ex) {
                  m = 0;
               }
               
               // An index above len + 1 is reset to "Own number" and "0" is written back. Example:
               // with one stored number the list has three items, so a stored 5 (5 > 2) is reset
               // to 0.
               if (m > len + 1) {
                  sendFromList.setSelectedIndex(0, true);
                  GalviRo.store.setSendFrom("0".getBytes());
               }
               
               else
                  sendFromList.setSelectedIndex(m, true);
            }
            
            GalviRo.display.setCurrent(sendFromList);
            lastSelectedIndex = last;
         }
         
         else if (last == 2) {
            mode = new String(GalviRo.store.getMessageSize());
            // An empty message-size setting is stored as "1" (459 characters), and its row selected.
            if (mode.trim().compareTo("") == 0) {
               GalviRo.store.setMessageSize("1".getBytes());
               messageSizeList.setSelectedIndex(1, true);
            }
            
            else {
               // A value that doesn't parse selects row 1, the same as the empty case.
               int m = 1;
               try {
                  m = Integer.parseInt(mode);
               }
               
               catch (Exception ex) {
                  m = 1;
               }

               messageSizeList.setSelectedIndex(m, true);
            }
            
            GalviRo.display.setCurrent(messageSizeList);
            lastSelectedIndex = last;
         }
         
         else if (last == 3) {
            // Send type: an empty value keeps the current selection, and one that doesn't parse
            // selects "Send by SMS only".
            mode = new String(GalviRo.store.getSendType());
            if (mode.trim().compareTo("") != 0) {
               int m = 0;
               try {
                  m = Integer.parseInt(mode);
               }
               
               catch (Exception ex) {
                  m = 0;
               }
               
               sendTypeList.setSelectedIndex(m, true);
            }
            
            GalviRo.display.setCurrent(sendTypeList);
            lastSelectedIndex = last;
         }
         
         else if (last == 4) {
            // Delivery and send reports share one stored code: 0 off, 1 on via web, 2 failed-only
            // via web, 3 on via GalviRo, 6 failed-only via GalviRo. Any other code leaves both
            // lists unchanged.
            mode = new String(GalviRo.store.getReportMode());
            // An empty stored code leaves both lists as they were.
            if (mode.equals("")) {
            }
            
            else {
               int m = 0;
               try {
                  m = Integer.parseInt(mode);
                  if (m == 0) {
                     deliveryReportsList.setSelectedIndex(0, true);
                  }
                  
                  else if (m == 1) {
                     deliveryReportsList.setSelectedIndex(1, true);
                     sendReportsList.setSelectedIndex(0, true);
                  }
                  
                  else if (m == 2) {
                     deliveryReportsList.setSelectedIndex(2, true);
                     sendReportsList.setSelectedIndex(0, true);
                  }
                  
                  else if (m == 3) {
                     deliveryReportsList.setSelectedIndex(1, true);
                     sendReportsList.setSelectedIndex(1, true);
                  }
                  
                  else if (m == 6) {
                     deliveryReportsList.setSelectedIndex(2, true);
                     sendReportsList.setSelectedIndex(1, true);
                  }
               }
               
               catch (Exception ex) {
                  // A code that doesn't parse resets only the delivery list, to "Off".
                  deliveryReportsList.setSelectedIndex(0, true);
               }
            }
            
            GalviRo.display.setCurrent(deliveryReportsList);
            lastSelectedIndex = last;
         }
         
         else if (last == 5) {
            // Decodes the shared code the same way as row 4 but shows the send-reports list. Code
            // 0 changes only the delivery list, so the send-reports selection stays as it was.
            mode = new String(GalviRo.store.getReportMode());
            if (!mode.trim().equals("")) {
               try {
                  reportMode = Integer.parseInt(mode);
                  if (reportMode == 0) {
                     deliveryReportsList.setSelectedIndex(0, true);
                  }
                  
                  else if (reportMode == 1) {
                     deliveryReportsList.setSelectedIndex(1, true);
                     sendReportsList.setSelectedIndex(0, true);
                  }
                  
                  else if (reportMode == 2) {
                     deliveryReportsList.setSelectedIndex(2, true);
                     sendReportsList.setSelectedIndex(0, true);
                  }
                  
                  else if (reportMode == 3) {
                     deliveryReportsList.setSelectedIndex(1, true);
                     sendReportsList.setSelectedIndex(1, true);
                  }
                  
                  else if (reportMode == 6) {
                     deliveryReportsList.setSelectedIndex(2, true);
                     sendReportsList.setSelectedIndex(1, true);
                  }
               }
               
               catch (Exception ex) {
                  deliveryReportsList.setSelectedIndex(0, true);
               }
            }
            
            GalviRo.display.setCurrent(sendReportsList);
            lastSelectedIndex = last;
         }
         
         else if (last == 6) {
            // A new form is built on each visit, so no state from an earlier visit carries over.
            checkIncomingForm = new IntervalForm();
            GalviRo.display.setCurrent(checkIncomingForm);
         }
         
         else if (last == 7) {
            inboxSizeForm = new InboxSizeForm();
            GalviRo.display.setCurrent(inboxSizeForm);
         }
         
         else if (last == 8) {
            // Receive type comes from the stored boolean rather than a digit string: allowed
            // selects row 1, otherwise row 0.
            if (GalviRo.store.isFreeSmsAllowed()) {
               receiveTypeList.setSelectedIndex(1, true);
            }

            else {
               receiveTypeList.setSelectedIndex(0, true);
            }

            GalviRo.display.setCurrent(receiveTypeList);
         }
      }
      
      else if (c == subListOkCommand) {
         // This list is shown again first, and then the row saved in lastSelectedIndex is written
         // to the store.
         GalviRo.display.setCurrent(this);
         applySetting(lastSelectedIndex);
      }
   }
   
   /**
    * Reads the selection of the sub-list for the given row and writes it to GalviRo.store. Rows
    * other than 1, 2, 3, 4, 5 and 8 do nothing.
    */
   public final void applySetting(int row) {
      if (row == 1) {
         int i = sendFromList.getSelectedIndex();
         GalviRo.store.setSendFrom(Integer.toString(i).getBytes());
      }
      
      else if (row == 2) {
         int i = messageSizeList.getSelectedIndex();
         GalviRo.store.setMessageSize(Integer.toString(i).getBytes());
         // The editor's text is emptied only when its limit actually changes; picking the size it
         // already has leaves the text alone.
         if (i == 0) {
            if (TextEditorForm.messageField.getMaxSize() != 160) {
               TextEditorForm.messageField.setString("");
               TextEditorForm.messageField.setMaxSize(160);
            }
         }
         else {
            if (TextEditorForm.messageField.getMaxSize() != 459) {
               TextEditorForm.messageField.setString("");
               TextEditorForm.messageField.setMaxSize(459);
            }
         }
      }
      
      else if (row == 3) {
         int i = sendTypeList.getSelectedIndex();
         GalviRo.store.setSendType(Integer.toString(i).getBytes());
      }
      
      else if (row == 4) {
         // The stored code is read so that the send-report destination half of it survives the
         // change.
         int i = deliveryReportsList.getSelectedIndex();
         int stored = 0;
         String storedMode = new String(GalviRo.store.getReportMode());
         if (storedMode.equals("")) stored = 0;
         
         else {
            stored = Integer.parseInt(storedMode);
         }

         
         int code = 0;
         // A selection matching no case, such as -1 when nothing is selected, leaves code at 0 and
         // turns reports off.
         switch (i) {
         case 0 : // off
            code = 0;
            break;
            
         case 1 : // on
            // The send-report destination is kept: if the stored code was a GalviRo one (3 or 6),
            // "on" becomes 3, otherwise 1. Example: stored 6, pick "On", store 3.
            if (stored == 3 || stored == 6) code = 3;
            else code = 1;
            
            break;
            
         case 2 : // failed only
            // Failed-only keeps the destination the same way: a stored 3 or 6 gives 6, anything
            // else gives 2. Example: stored 1, pick "Failed only", store 2.
            if (stored == 3 || stored == 6) code = 6;
            else code = 2;
            
            break;
         }
         
         GalviRo.store.setReportMode(Integer.toString(code).getBytes());
      }
      
      else if (row == 5) {
         int i = sendReportsList.getSelectedIndex();
         int stored = 0;
         String storedMode = new String(GalviRo.store.getReportMode());

         if (storedMode.equals("")) stored = 0;
         
         else {
            stored = Integer.parseInt(storedMode);
         }

         
         // code starts at 0, so when reports are off or the selection matches no case, 0 is
         // stored.
         int code = 0;
         switch (i) {
         case 0 : // web
            // With reports off (code 0), choosing a destination keeps them off. Otherwise the
            // failed-only flag (2 or 6) is kept. Example: stored 2, pick GalviRo, store 6.
            if (stored > 0) {
            if (stored == 2 || stored == 6) code = 2;
            else code = 1;
            }
            break;
            
         case 1 : // galviro
            if (stored > 0) {
            if (stored == 2 || stored == 6) code = 6;
            else code = 3;
            }
            
            break;
         }
         
         GalviRo.store.setReportMode(Integer.toString(code).getBytes());
      }
      
      else if (row == 8) {
         int i = receiveTypeList.getSelectedIndex();
         // changed is true only when the selection differs from the stored flag. The flag is
         // written either way, but AccountSyncForm is constructed only on a change. Example:
         // stored allowed, pick "Dont allow free SMS" (row 0), so the flag becomes false and a
         // sync form is created.
         boolean changed = false;
         if ((i == 0) && (GalviRo.store.isFreeSmsAllowed())) {
            changed = true;
         }
         
         if ((i == 1) && (!(GalviRo.store.isFreeSmsAllowed()))) {
            changed = true;
         }
         
         if (i == 1) {
            GalviRo.store.setFreeSmsAllowed(true);
         }
         
         else {
            GalviRo.store.setFreeSmsAllowed(false);
         }

         if (changed) {
            new AccountSyncForm(false, false, true, false, false, "", "");
         }
      }
   }

}
