/*
 * A checked exception carrying at most a message, with no other state.
 */
package unnamed;

public class ProtocolException extends Exception {

    public ProtocolException() {
    	super();
    }
    public ProtocolException(String message) {
    	super(message);
    }
}
