/*
 * Signals that an array lacks room for a full 8-byte block from the given offset.
 */
package unnamed;

public final class DataLengthException extends DataException {

	public DataLengthException() {
		super();
	}

	public DataLengthException(String msg) {
		super(msg);
	}
}
