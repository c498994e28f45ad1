package unnamed;

/**
 * One inbox entry: sender, text (or a report's status), date and time; openChar is '1' for a
 * text message and '0' for a delivery report, closeChar is '1' once read.
 */
public final class MessageFields {
	/**
	 * Plain public values; nothing here checks them or sets defaults.
	 */
	public String sender;
	public String text;
	public String date;
	public String time;
	public char openChar;
	public char closeChar;
}
