package storage;

import galviro.GalviRo;

import java.util.Vector;

import unnamed.MessageFields;

/**
 * Holds the inbox in memory and keeps it in record 16 as one string: entries are separated by
 * GalviRo.delim and fields by GalviRo.endChar.
 */
public class IncMessage{
	public Vector messages;
	
	public IncMessage() {
		messages = new Vector();
	}
	
	// loads the messages from the record store
	public final synchronized void load() {
		String serMessages=null;
		MessageFields tempMess;
		String tempStr[];
		boolean opened=false;
		
		// Initialize recordstore
		opened = GalviRo.store.openStore();
		
		if(opened == false){
			messages = new Vector();
			return;
		}
		
		messages = new Vector();
		
		//read the record from the store
		if(GalviRo.store.readRecord(16) != null && (new String(GalviRo.store.readRecord(16))).compareTo("") != 0){
			try{
				serMessages = new String(GalviRo.store.readRecord(16));
				
				// tokenize the line with the delim character delim
				// and put the array into tempStr
				// append only those members of the array which contain information
				for(int i=(tempStr = GalviRo.split(serMessages, GalviRo.delim.charAt(0))).length-1; i+1>0;i--){
					
					// An entry that fails to parse is skipped, and the entries after it still
					// load.
					try{
					if(tempStr[i]!=null){
						String[] tokens;
						tempMess = new MessageFields();
						
						// tokenize the strings with GalviRo.endChar as a delim, and put them into tokens
						tokens = GalviRo.split(tempStr[i], GalviRo.endChar.charAt(0));
						
						// assign the tokens to the message object
						tempMess.sender = tokens[0];
						tempMess.text = tokens[1];
						// Only an exact "1" after trimming gives '1'; any other value reads as
						// '0'.
						tempMess.openChar = (tokens[2].trim().compareTo("1")==0)?'1':'0';
						tempMess.closeChar = (tokens[3].trim().compareTo("1")==0)?'1':'0';
						if(tokens[4]!=null)
							tempMess.date = tokens[4];
						if(tokens[5]!=null)
							tempMess.time = tokens[5];
						// push the message object onto the messages vector
						messages.addElement(tempMess);
					}
					}catch(Exception e){}
				}
				
			}catch(Exception e) {}
		}
		
		return;
	}
	
	// saves the messages to the record store
	public final synchronized void save() 
    {
    	int i=0;
    	String contactString=null, tempString="";
        MessageFields savedMess;
        try
        {
        	// if messages list is empty, clear the messages record in the store
        	if(messages.size()==0){
        		// writeRecord only overwrites, so record 16 must already exist.
        		GalviRo.store.writeRecord(16, ((new String(" ")).getBytes()));
        		return;
        	}
        	
        	// Written last to first; load reverses again to restore the order.
        	for(i=messages.size()-1; i+1>0;i--)
        	{
        		if((savedMess = (MessageFields)messages.elementAt(i))!= null)
		        {
		    		// turn the message into a delimited string, and append it to
		    		// tempString, in order of storage within messages
		    		contactString = savedMess.sender + GalviRo.endChar +
		    						savedMess.text + GalviRo.endChar +
		    						savedMess.openChar + GalviRo.endChar +
		    						savedMess.closeChar + GalviRo.endChar +
		    						savedMess.date + GalviRo.endChar +
		    						savedMess.time;
			
		    		// No delimiter follows the entry at index 0, so the string never ends in an
		    		// empty entry.
		    		tempString = (i!=0)?(tempString + contactString + GalviRo.delim):(tempString + contactString);
		        }
        	}
        	
        	if(tempString != null)
        		GalviRo.store.writeRecord(16, tempString.getBytes());
		
        }
        catch(Exception e) {}
    }
    
    // add a message object to the front of the messages vector
    public final synchronized void addMessage(String sender, String text, int flag){
    	MessageFields tempObj = new MessageFields();
    	
    	tempObj.sender = sender;
    	tempObj.text = text;
    	tempObj.date = GalviRo.getDate();
    	tempObj.time = GalviRo.getTime();
    	tempObj.closeChar = '0';
    	// Any nonzero flag sets openChar to '1'.
    	tempObj.openChar = (flag==0)?'0':'1';
    	messages.insertElementAt(tempObj, 0);
    }
    
    // remove single element from messages vector and save
	public final synchronized void removeMessage(int index){
    	messages.removeElementAt(index);
    	save();
	}
	
    // remove all messages and save
    public final synchronized void clear(){
	   messages = new Vector();
	   save();
    }
    
    // sets the close field to 1, thereby signifying it as being read
    public final void markRead(int index){
    	MessageFields readMess;
    	
    	if((readMess = (MessageFields)messages.elementAt(index))!= null){
    		readMess.closeChar = '1';
    		messages.setElementAt(readMess, index);
    		save();
    	}
    }
    
    // counts the number of unread messages, i.e., messages with the open field set and the close field not set
    public final int countUnread(){
    	int list=0;
    	
    	if(messages == null || messages.size() == 0)
    		return 0;
    	
    	for(int i=0; i<messages.size(); i++){
    		if(((MessageFields)messages.elementAt(i)).openChar == '1' && ((MessageFields)messages.elementAt(i)).closeChar == '0')
    			list++;
    	}
    	
    	return list;
    }
}
