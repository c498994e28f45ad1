/*
 * Protocol exception raised for cipher failures, with or without a message.
 */
package unnamed;

public final class CipherException extends ProtocolException {

    public CipherException() {
    	super();
    }
    public CipherException(String message) {
    	super(message);
    }
}
