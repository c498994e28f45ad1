package unnamed;

import org.bouncycastle.crypto.params.DESParameters;

/**
 * A DES key; the weak-key and parity checks are handed on to Bouncy Castle's DESParameters.
 */
public class BlockBuffer extends ByteBlock {

	public BlockBuffer(byte[] key) {
		super(key);
	}

	// is the DES key at offset weak or semi-weak
	public static boolean isWeakBlock(byte[] key, int offset) {
		return DESParameters.isWeakKey(key, offset);
	}

	// sets odd parity on every byte
	public static void adjustParity(byte[] bytes) {
		DESParameters.setOddParity(bytes);
	}
}
