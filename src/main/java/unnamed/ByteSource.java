package unnamed;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The base of BlockCipherEngine: the single-DES key schedule (generateWorkingKey) and block
 * function come from Bouncy Castle's DESEngine.
 */
public abstract class ByteSource extends DESEngine {

	public abstract void initCipher(boolean encrypting, CipherParameters params);

	public final void cryptBlock(int[] key, byte[] in, int inOff, byte[] out, int outOff) {
		desFunc(key, in, inOff, out, outOff);
	}
}
