/*
 * Acts as the MIDlet entry point and as a hub of static state and helpers shared by the rest of
 * the program. startApp shows a busy screen, opens or creates the property store, starts a
 * watchdog thread and seeds the random generator. It then picks the first screen from stored
 * state: PIN check, the intro form asking for a number, an account sync, or the text editor. Other
 * classes reach the display, store, session bytes, server connection and forms through static
 * fields, so startApp must run before any helper that uses display or sr. Setting kill makes the
 * run loop tear the application down.
 */
package galviro;

import frontend.AddressBookForm;
import frontend.Busy;
import frontend.CreditForm;
import frontend.CreditPurchaseChoiceForm;
import frontend.CreditPurchaseRegisteredCCForm;
import frontend.DirectCreditPurchaseForm;
import frontend.ExistingCustomerForm;
import frontend.InboxForm;
import frontend.NewCustomerForm;
import frontend.PriceCheckForm;
import frontend.Recipients;
import frontend.SettingsForm;
import frontend.TextEditorForm;
import frontend.VerifyPINForm;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import protocol.IncMessMonitor;
import protocol.Server3xMgmt;
import protocol.extras.NewMsgNotify;

import security.RSAKeyParameters;
import security.SecureRandom;

import storage.IncMessage;
import storage.StoreProperty;

import unnamed.AccountSyncForm;

public class GalviRo extends MIDlet implements Runnable
{
	public Thread thread;
	/**
	 * Polled once a second by run; any class setting it to true makes the MIDlet destroy itself
	 * and exit.
	 */
	public static boolean kill = false;
	
	public static RSAKeyParameters publicKey = null;
	public static SecureRandom sr = null;
	/**
	 * Single-character marker that ends a protocol message; getSeed keeps it out of random bytes
	 * and cutAtEndChar trims at its last occurrence.
	 */
	public static String endChar = ""+(char)30;
	/**
	 * Single-character field separator, also kept out of getSeed's output.
	 */
	public static String delim = ""+(char)29;
	
	public static IncMessMonitor incMessMonitor = null;
	
	public static long SOCKET_DELAY;
	
	public static Image busyImage;
	public static Image DEL_REPORT, MSG_READ, MSG_UNREAD;
	
	public static String ERROR_NET;
	
	public static String retryText;
	public static String busyText;
	public static NewMsgNotify newMsgNotify;
	public static Busy busy;
	
	public static boolean isRetrPendSettingsOnProgress = false;
	
	/**
	 * Watchdog loop that sleeps a second, then checks kill; once it is set, the loop calls
	 * destroyApp and notifyDestroyed and leaves. Being synchronized, it holds the MIDlet's lock
	 * for as long as it runs. If sleeping or shutdown throws, kill is cleared and a new thread is
	 * started only if the thread field is null or its thread has ended; this loop itself carries
	 * on.
	 */
	public synchronized void run()
	{
		while(true)
		{
			try
			{
				Thread.sleep(1000);
				if(kill == true)
				{
					destroyApp(true);
					notifyDestroyed();
					break;
				}
			}
			catch(Exception error)
			{
				kill = false;
				if(thread == null || !thread.isAlive())
				{
					thread = new Thread(this);
					thread.start();
				}
			}
		}
	}
	
	/**
	 * Set in startApp; every alert helper and screen switch goes through it.
	 */
	public static Display display;
	
	public static IntroForm introForm;
	public static NewCustomerForm newCustomerForm;
	public static ExistingCustomerForm existingCustomerForm;
	public static VerifyPINForm verifyPINForm;
	public static TextEditorForm textEditorForm;
	public static CreditForm creditForm;
	public static PriceCheckForm priceCheckForm;
	
	public static Command okButton = new Command("OK", Command.OK, 1);
	
	public static CreditPurchaseChoiceForm crePurChoiceForm;
	public static CreditPurchaseRegisteredCCForm purRegCCForm;
	public static DirectCreditPurchaseForm dirPurForm;
	public static AddressBookForm aBookForm;
	
	public static Recipients addRecpWebForm;
	public static Recipients addGrpWebForm;
	
	public static SettingsForm settingsForm;
	public static InboxForm incMessForm;
	
	/**
	 * Created in startApp; forms compare incoming commands to this instance, as IntroForm does to
	 * cancel its task.
	 */
	public static Command ABORT_COMMAND;
	
	public static String ERROR_SERVER_UNKN_RESPONSE;
	public static String ERROR_UNKN;
	public static String ERROR_INTL;
	
	public static IncMessage incMessage = null;
	
	/**
	 * Created only when a stored session exists at start; destroyApp closes its streams.
	 */
	public static Server3xMgmt socket3x = null;
	
	/**
	 * Replaced on each startApp and nulled by destroyApp.
	 */
	public static StoreProperty store = null;
	
	public static String AppName = "GalviRo";
	
	public static String phoneNo = "";
	
	/**
	 * Loaded from the store at start when a session exists; a stored value of "-1" means there is
	 * no session.
	 */
	public static byte[] sessionID = null;
	public static byte[] sessionKey = null;
	
	public static String version = "1.46";
	
	/**
	 * Only sets message texts and the socket delay; everything that needs the display waits for
	 * startApp.
	 */
	public GalviRo()
	{
		SOCKET_DELAY = 15000;
		ERROR_NET = "Could not connect to server. "
			+ "Please retry or visit www.sms-service.example/GPRS for help.";
		ERROR_SERVER_UNKN_RESPONSE = "Unexpected response from server. Please retry.";
		ERROR_UNKN = "An unknown error has occurred. Please retry.";
		ERROR_INTL = "An internal error has occurred. Please retry.";
		retryText = "Please wait. Retrying...";
		busyText = "Please wait...";
	}
	
	public void startApp()
	{
		// Cleared so the watchdog started below does not exit at once if kill was left set.
		kill = false;
		// Elapsed start-up time later goes into the random seed.
		long startTime = System.currentTimeMillis();
		
		try
		{
			// A missing image leaves busyImage null and loading carries on.
			busyImage = Image.createImage("/animatedbusy42x29_3.png");
		}
		catch(Exception error)
		{
		}
		
		ABORT_COMMAND = new Command("Stop", Command.STOP, 1);
		
		busy = new Busy(AppName, "Please wait...\nGalviRo is loading.");
		display = Display.getDisplay(this);
		display.setCurrent(busy);
		
		try
		{
			// startApp runs again after pauseApp: the earlier store's handle is closed first.
			if(store != null)
				store.closeStore();
			store = new StoreProperty();
			
			// A false result means there is no store yet, so a fresh one is created.
			if(store.openStore() == false)
			{
				store.createStore();
			}
			
			// A new watchdog thread is started on every call of startApp.
			thread = new Thread(this);
			thread.start();
			
			sr = new SecureRandom();
			// The seed mixes clock time, free and total memory and the start-up duration, so it
			// varies between launches; getSeed relies on sr being set here.
			sr.setSeed(System.currentTimeMillis() 
					+ (Runtime.getRuntime().freeMemory()
					*Runtime.getRuntime().freeMemory()
					*Runtime.getRuntime().totalMemory()) 
					+ (System.currentTimeMillis() - startTime) ^ 3);

			// A pending PIN takes priority over any session state.
			if(store.isPinPending() == true)
			{
				verifyPINForm = new VerifyPINForm();
				display.setCurrent(verifyPINForm);
			}
			else if(store.getSessionID() == null || new String(store.getSessionID()).equals("-1"))
			{
				// No session (null or "-1"): the store is reset to not-pending with session "-1",
				// so the next launch takes this branch again unless the store is changed.
				introForm = new IntroForm();
				display.setCurrent(introForm);
				store.setPinPending(false);
				store.setSessionID(new String("-1").getBytes());
			}
			else
			{
				socket3x = new Server3xMgmt();
				
				sessionID = store.getSessionID();
				
				if(store.getAccountInfo() == null)
				{
					// No screen is set after building this form in this branch.
					new AccountSyncForm(false, true, false, false, false, "", "");
				}
				else
				{
					textEditorForm = new TextEditorForm();
					display.setCurrent(textEditorForm);
					store.setPinPending(false);
				}
			}
		}
		catch(Exception error)
		{
			// Any failure in store or screen setup leads to an error alert that returns to the
			// busy screen; the MIDlet is not stopped here.
			showAlert("Fatal", "Application must exit.", AlertType.ERROR, busy, Alert.FOREVER);
		}
	}
	
	public void pauseApp()
	{
	}
	
	public void resumeApp()
	{
	}
	
	/**
	 * Closes and nulls the store and the server connection and clears the editor form and thread
	 * field; other static state stays as it is, and the unconditional flag is not consulted.
	 */
	public void destroyApp(boolean unconditional)
	{
		if(store != null)
		{
			store.closeStore();
			store = null;
		}
		textEditorForm = null;
		if(socket3x != null)
		{
			socket3x.closeStreams();
			socket3x = null;
		}
		thread = null;
		System.gc();
	}
	
	// Regenerates the random bytes until none of them is a protocol delimiter
	public static byte[] getSeed(int length)
	{
		// Each attempt draws length fresh bytes and rejects the whole batch if any byte equals
		// either marker, so the result can sit inside a delimited message. If filling throws, the
		// array from that attempt is returned as is; length 0 returns an empty array at once.
		byte[] seed = null;
		
		while(true)
		{
			boolean isDelim = false;
			
			try
			{
				seed = new byte[length];
				sr.fillBytes(seed);
				
				for(int i = 0; i < length; i++)
					if(seed[i] == (byte)delim.charAt(0) || seed[i] == (byte)endChar.charAt(0))
						isDelim = true;
			}
			catch(Exception error)
			{
				return seed;
			}
			
			if(!isDelim)
				return seed;
		}
	}
	
	// Cuts the data off at the last end marker (endChar)
	public static byte[] cutAtEndChar(byte[] data)
	{
		if(data == null)
			return null;
		byte[] temp = null;
		try
		{
			// Scans back from the last byte and keeps the bytes before the marker found, without
			// the marker. Example: {a,b,END,c} stops at index 2 and returns {a,b}. If the scan
			// reaches index 0, an empty array results; empty input throws on index -1 and null is
			// returned.
			int i = data.length - 1;
			while(data[i] != (byte)endChar.charAt(0) && i >= 0)
				if((--i) <= 0)
				{i = 0;break;}
			temp = new byte[i];
			for(int j = 0; j < i; j++)
				temp[j] = data[j];
		}
		catch(Exception error)
		{}
		return temp;
	}
	
	public static byte[] combine(byte[] a, byte[] b)
	{
		try
		{
			// A null argument counts as empty, so two nulls give an empty array; {1,2} and {3}
			// give {1,2,3}.
			byte[] c = new byte[(a == null ? 0 : a.length) + (b == null ? 0 : b.length)];
			if(a != null)
			for(int i=0, length = (a == null ? 0 : a.length); i<length; i++)
				c[i] = a[i];
			if(b != null)
			for(int i=0, j = (a == null ? 0 : a.length); j<c.length; j++,i++)
				c[j] = b[i];
			return c;
		}
		catch(Exception error)
		{
		}
		return null;
	}
	
	public static byte[] getByteArray(int fieldNo, char delimiter, byte[] message)
	{
		try
		{
			// Fields are counted from 0, with bytes before the first delimiter forming field 0.
			// Example: "ab|cd|" with '|' and fieldNo 1 gives "cd", and "ab||" gives an empty
			// array. The chosen field must be followed by a delimiter; otherwise reading runs past
			// the end and the caught exception yields null, as does a fieldNo beyond the field
			// count.
			if(fieldNo < 0 || message == null)
				return null;
			
			int field = 0;
			
			for(int i=0; i<message.length; i++)
			{
				if(field == fieldNo)
				{
					Vector tempByteVector = new Vector();
					while(message[i] != (byte)delimiter)
					{
						tempByteVector.addElement(new Byte(message[i]));
						i++;
					}
					
					byte[] byteArray = new byte[tempByteVector.size()];
					for(int j=0; j<tempByteVector.size(); j++)
						byteArray[j] = ((Byte)tempByteVector.elementAt(j)).byteValue();
					return byteArray;
				}
				else
					if(message[i] == (byte)delimiter) // if delimiter is found, increase field
						field++;
			}
		}
		catch(Exception error)
		{
		}
		
		return null;
	}
	
	public static String getDate()
	{
		try
		{
			// Formats today as a two-digit day, an English month abbreviation and the full year,
			// e.g. day 5 of month index 2 gives "05 Mar" plus the year; a failure returns a single
			// space.
			Calendar time = Calendar.getInstance();
			
			String year, month, date;
			
			date = Integer.toString(time.get(Calendar.DATE));
			if(date.length() == 1)
				date = '0' + date;
			
			String monthName = "";
			// Calendar.MONTH is zero-based, so 0 maps to January.
			switch(time.get(Calendar.MONTH))
			{
				case 0:
					monthName = "Jan";
					break;
				case 1:
					monthName = "Feb";
					break;
				case 2:
					monthName = "Mar";
					break;
				case 3:
					monthName = "Apr";
					break;
				case 4:
					monthName = "May";
					break;
				case 5:
					monthName = "Jun";
					break;
				case 6:
					monthName = "Jul";
					break;
				case 7:
					monthName = "Aug";
					break;
				case 8:
					monthName = "Sep";
					break;
				case 9:
					monthName = "Oct";
					break;
				case 10:
					monthName = "Nov";
					break;
				case 11:
					monthName = "Dec";
					break;
			}
			
			year = Integer.toString(time.get(Calendar.YEAR));
			
			String returnStr = date + " "
				+ monthName + " "
				+ year;
			
			return returnStr;
		}
		catch(Exception error)
		{
		}
		
		return " ";
	}
	
	public static String getTime()
	{
		// Produces 24-hour time with zero padding, e.g. 9 h 5 min 7 s gives "09:05:07"; if
		// Calendar fails early, every part stays a space and " : : " is returned.
		String hour = " ", min = " ", sec = " ";
		
		try
		{
			Calendar time = Calendar.getInstance();
			
			hour = Integer.toString(time.get(Calendar.HOUR_OF_DAY));
			if(hour.length() == 1)
				hour = '0' + hour;
			
			min = Integer.toString(time.get(Calendar.MINUTE));
			if(min.length() == 1)
				min = '0' + min;
			
			sec = Integer.toString(time.get(Calendar.SECOND));
			if(sec.length() == 1)
				sec = '0' + sec;
		}
		catch(Exception error)
		{
		}
		
		String returnStr = hour + ":" + min + ":" + sec;
		
		return returnStr;
	}
	
	public static String[] split(String original, char separator)
	{
		// Keeps empty pieces: "a,,b" on ',' gives {"a","","b"}, and "a," gives {"a",""}. With no
		// separator, the input itself is returned in a one-element array; a null original throws.
		char[] c = original.toCharArray();
		
		Vector parts = null;
		int i = 0;
		
		for(int j = 0; j < c.length; j++)
		{
			char ch = c[j];
			
			if(ch == separator)
			{
				if(parts == null)
				{
					parts = new Vector();
				}
				
				parts.addElement(new String(c, i, j-i));
				
				i = j+1;
			}
		}
		
		if(parts == null)
		{
			return new String[]{original};
		}
		
		parts.addElement(new String(c, i, c.length-i));
		String[] splitStrings = new String[parts.size()];
		
		parts.copyInto(splitStrings);
		
		return splitStrings;
	}
	
	public static String validateMobile(String mobile, Form form)
	{
		// Strips any run of leading "00" and "+" prefixes, e.g. "+0044712345678" becomes
		// "44712345678". Only the length is checked afterwards, not the digits; a short number
		// gets an alert that returns to form, and callers must check for null.
		while(mobile.startsWith("00") || mobile.startsWith("+"))
        {
        	if(mobile.startsWith("00"))
        		mobile = mobile.substring(2, mobile.length());
        	else if(mobile.startsWith("+"))
        		mobile = mobile.substring(1, mobile.length());
        }
		
		if(mobile.length() < 8)
		{
    		showAlert("", "Mobile number should be at least 8 digits. Please retry.", 
    				AlertType.ERROR, form, Alert.FOREVER);
    		return null;
		}
		
		return mobile;
	}
	
	public static void showAlert(String title, String text, AlertType type, 
			Displayable next, int timeout)
	{
		// The alert stays for timeout milliseconds, or until dismissed with Alert.FOREVER, and
		// then the display moves to next, which must not be null.
		Alert alert = new Alert(title, text, null, type);
		alert.setTimeout(timeout);
		display.setCurrent(alert, next);
	}
	
	public static void showNetworkError(Displayable next)
	{
		// Like the two helpers below, shows a message fixed in the constructor until dismissed,
		// then goes to next.
		showAlert("", ERROR_NET,
				AlertType.ERROR, next, Alert.FOREVER);
	}
	
	public static void showInternalError(Displayable next)
	{
		showAlert("", ERROR_INTL,
				AlertType.ERROR, next, Alert.FOREVER);
	}
	
	public static void showUnknRespError(Displayable next)
	{
		showAlert("", ERROR_SERVER_UNKN_RESPONSE,
				AlertType.ERROR, next, Alert.FOREVER);
	}
	
	public static long currentTransactionTime = 0;

	public static int pos = 0;
}
