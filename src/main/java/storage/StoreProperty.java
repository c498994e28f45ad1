package storage;

import galviro.GalviRo;

import javax.microedition.rms.RecordStore;

/**
 * Wraps the "ftdb" record store. Each setting sits at a fixed record ID given by the order of the
 * addRecord calls in createStore.
 */
public class StoreProperty {
	public RecordStore store;
	
	/***************************
	* M E T H O D S
	***************************/
	
	// Set the registered status of GalviRo
	public final void setRegistered(boolean enable){
		if(enable)
			writeRecord(1, ("1".getBytes()));
		else
			writeRecord(1, ("0".getBytes()));
	}
	
	// Get the registered status of GalviRo
	public final boolean isRegistered(){
		// Only the exact text "1" counts as registered.
		if((new String(readRecord(1))).compareTo("1") == 0)
			return true;
		else
			return false;
	}

	public final byte[] getSessionID(){
		return readRecord(2);
	}
	
	public final void setSessionID(byte[] sessionID){
		writeRecord(2, sessionID);
	}

	public final byte[] getSessionKey(){
		return readRecord(3);
	}
	
	public final void setSessionKey(byte[] sessionKey){
		writeRecord(3, sessionKey);
	}

	public final byte[] getAccountInfo(){
		return readRecord(4);
	}
	
	public final void setAccountInfo(byte[] info){
		writeRecord(4, info);
	}
	
	public final byte[] getSendFromNumbers(){
		return readRecord(6);
	}
	
	public final void setSendFromNumbers(byte[] numbers){
		writeRecord(6, numbers);
	}

	public final byte[] getSendFrom(){
		return readRecord(7);
	}
	
	public final void setSendFrom(byte[] sendFrom){
		writeRecord(7, sendFrom);
	}
	
	public final byte[] getMessageSize(){
		return readRecord(8);
	}
	
	public final void setMessageSize(byte[] messageSize){
		writeRecord(8, messageSize);
	}
	
	public final byte[] getSendType(){
		return readRecord(9);
	}
	
	public final void setSendType(byte[] sendType){
		writeRecord(9, sendType);
	}
	
	public final byte[] getReportMode(){
		return readRecord(10);
	}
	
	public final void setReportMode(byte[] reportMode){
		writeRecord(10, reportMode);
	}

	public final byte[] readWebContacts(){
		return readRecord(12);
	}
	
	public final void writeWebContacts(byte[] contacts){
		writeRecord(12, contacts);
	}
	
	public final byte[] readWebGroups(){
		return readRecord(13);
	}
	
	public final void writeWebGroups(byte[] groups){
		writeRecord(13, groups);
	}
	
	// The check interval setting: 0 never, 1 30 seconds, 2 1 minute, 3 2 minutes, n 5(n-3) minutes
	public final byte[] getCheckInterval(){
		return readRecord(11);
	}
	
	public final void setCheckInterval(byte[] interval){
		writeRecord(11, interval);
	}
	
	// Is a PIN sent by SMS still waiting to be verified
	public final boolean isPinPending(){
		byte[] pin_pending;
		
		if(((pin_pending = readRecord(14))!= null) && ((new String(pin_pending)).compareTo("1") == 0))
			return true;
		else
			return false;
	}
	
	public final void setPinPending(boolean pin_pending){
		if(pin_pending)
			writeRecord(14, ("1".getBytes()));
		else
			writeRecord(14, ("0".getBytes()));
	}
	
	public final boolean isFreeSmsAllowed(){
		byte[] free_sms;
		
		if(((free_sms = readRecord(15))!= null) && ((new String(free_sms)).compareTo("1") == 0))
			return true;
		else
			return false;
	}
	
	public final void setFreeSmsAllowed(boolean free_sms){
		if(free_sms)
			writeRecord(15, ("1".getBytes()));
		else
			writeRecord(15, ("0".getBytes()));
	}
	
	public final String getAlertMode(){
		return (new String(readRecord(17)));
	}
	
	public final void setAlertMode(String mode){
		writeRecord(17, mode.getBytes());
	}
	
	public final int getInboxSize(){
		// Record 18 must hold a decimal integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(new String(readRecord(18)));
	}
	
	public final void setInboxSize(int size){
		writeRecord(18, (new String((Integer.toString(size))).getBytes()));
	}
	
	/**
	 * Types 2, 3 and 5 read records 19, 20 and 21, whose entries are separated by '#'. Any other
	 * type returns null. The system property galviro.server, when set, replaces the host of every
	 * entry; the ports stay.
	 */
	public final String[] getServerList(int servType){
		byte[] serverBytes = null;
		String[] serverList;
		
		// depending on the server type requested, read the matching server list
		if(servType==2)
			serverBytes = readRecord(19);
		else if(servType==3)
			serverBytes = readRecord(20);
		else if(servType==5)
			serverBytes = readRecord(21);
		
		// if no records for the desired server list exist, return null
		if(serverBytes == null)
			return null;
		
		if( ((serverList=GalviRo.split(new String(serverBytes), '#')) != null) && (serverList.length >= 1) ) {
			String host = System.getProperty("galviro.server");
			for(int i = 0; host != null && i < serverList.length; i++)
				serverList[i] = host + serverList[i].substring(serverList[i].indexOf(':'));
			return serverList;
		}
		else
			return null;
	}
	
	// host:port of the message server, the first entry of record 20
	public final String getServerAddress(){
		return getServerList(3)[0];
	}
	
	public final void setPhoneNumber(String phoneNumber){
		writeRecord(22, (new String(phoneNumber)).getBytes());
	}
	
	public final String getPhoneNumber(){
		byte[] phoneNumber=null;
		
		if((phoneNumber=readRecord(22)) == null)
			return null;
		else
			return (new String(readRecord(22)));
	}
	 
	 	
	// Open the record store and keep the reference
	public final boolean openStore(){
		try {
			boolean hasStore = true;
			RecordStore temp = null;
			// Once a store is kept, later calls return true without checking it again.
			if (store==null) {
				// The create flag is true, so a missing store is created empty. It then fails the
				// 22-record check, and store stays null.
				temp = RecordStore.openRecordStore("ftdb", hasStore);
				if(temp == null)
					return false;
				
				// the minimum number of fields expected is 22
				// if the number of fields is less than 22
				// open failed!
				if(temp.getNumRecords() < 22) {
					temp.closeRecordStore();
					return false;
				}
				else
					store = temp;
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}	
	}

	// Store the default GalviRo settings
	public final int createStore() {
		try {
		   if (store==null) {
		        store = RecordStore.openRecordStore("ftdb", true, RecordStore.AUTHMODE_ANY, true);
		   }
		   // Fills only an empty store, so existing settings are never overwritten; otherwise
		   // returns -1.
		   if (store.getNumRecords() != 0) return -1;
		   
		   // In a new store the nth addRecord gets ID n, and the getters rely on these IDs (1 to
		   // 22). Adding, removing or reordering a call shifts every later ID.
		   store.addRecord(("0".getBytes()), 0, 1); // GalviRo Enabled Flag
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("0".getBytes()), 0, 1);
		   
		   store.addRecord(("1".getBytes()), 0, 1);
		   store.addRecord(("1".getBytes()), 0, 1);
		   store.addRecord(("1".getBytes()), 0, 1);
		   store.addRecord(("0".getBytes()), 0, 1);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("0".getBytes()), 0, 1);
		   store.addRecord(("1".getBytes()), 0, 1);
		   store.addRecord(("".getBytes()), 0, 0);
		   store.addRecord(("2".getBytes()), 0, 1);
		   store.addRecord(("3".getBytes()), 0, 1);
		   // Each length must equal the string's byte count, for example 18 + 1 + 19 + 1 + 16 =
		   // 55, and 18 + 1 + 19 = 38 below.
		   store.addRecord(("203.0.113.67:40500#203.0.113.100:40500#203.0.113.67:443".getBytes()), 0, 55);
		   store.addRecord(("203.0.113.67:40600#203.0.113.100:40600#203.0.113.67:110".getBytes()), 0, 55);
		   store.addRecord(("203.0.113.67:40700#203.0.113.100:40700".getBytes()), 0, 38);
		   store.addRecord(("".getBytes()), 0, 0);
		   // Sets store to null so that the next read or openStore opens the store again.
		   closeStore();
		   store = null;
		   return 0;
		}
		catch (Exception e) {
		  return -1;
		}
	}

    // Reads bytes of memory from record recordId and returns a byte array.
    public final synchronized byte[] readRecord(int recordId) {
	   try {
		// open the record store if it hasn't been opened before
		if (store==null) {
		   store = RecordStore.openRecordStore("ftdb", true, RecordStore.AUTHMODE_ANY, false);
		}
		// An empty store makes every read return null.
		if (store==null || store.getNumRecords()==0) return null;
		// Return read bytes
		byte[] buffer;
		if (store==null) return null;
		buffer = store.getRecord(recordId);
		return buffer;
	   }catch (Exception e) {
		return null;
	   }
	}

    // Writes the given bytes to record recordId. Returns outcome of transaction.
    public final synchronized int writeRecord(int recordId, byte[] b) {
			try {
				// open the record store if it hasn't been opened before
				if (store==null) store = RecordStore.openRecordStore("ftdb", true, RecordStore.AUTHMODE_ANY, true);
				// Return unsuccessful if cannot create/open record store
				if (store 				==null
				    || 	store.getNumRecords()<1) return -1;
				// write 
				store.setRecord(recordId, b, 0, b.length);
			}
			catch (Exception e) { return -1; }
			return 0;
	}
    
    // Closes the record store
    public final void closeStore(){
		try {
		    // The store field stays set after closing; callers that reopen must clear it, as
		    // createStore and deleteStore do.
		    if(store != null)
		    	store.closeRecordStore();
		}
		catch (Exception e) {
		}	
    }

    // Delete record store
    public final void deleteStore(){
	   try {
	        if(store != null){
	        	// RMS will not delete a record store that is still open, so it is closed first.
	        	closeStore();
		    	RecordStore.deleteRecordStore("ftdb");
		       	store = null;
	        }
	   }
	   catch (Exception e) {}

    }
}
