/*
 * Contract for a block cipher: init sets the direction and key, the size methods report block
 * lengths for that direction, and processBlock transforms one block.
 */
package unnamed;

public interface Cipher {

	public abstract void init(boolean encrypting, CipherParameters params);

	public abstract int getInputSize();

	public abstract int getOutputSize();

	public abstract byte[] processBlock(byte data[], int offset, int length)
			throws CipherException;
}
