/*
 * Splits a 16- or 24-byte key into 8-byte DES keys, builds their schedules once in initCipher, and
 * then processBlock runs three DES passes over one 8-byte block. The first two passes write into
 * the output array and the later passes work on it in place. initCipher must be called before
 * processBlock.
 */
package unnamed;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * Triple DES on the single-DES key schedule (generateWorkingKey) and block function (desFunc) of
 * Bouncy Castle's DESEngine.
 */
public final class BlockCipherEngine extends DESEngine {

	private int[] firstKey; // For first part of key(encrypt/decrypt)
	private int[] secondKey; // For second part of key
	private int[] thirdKey; // For third part of key
	private boolean encrypting;

	public final void initCipher(boolean encrypting, CipherParameters params) {

		if ( !(params instanceof ByteBlock)) {
			throw new IllegalArgumentException(" ");
		}

		byte[] key = ((ByteBlock)params).data;
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];
		byte[] key3 = new byte[8];

		if (key.length > 24) {
			throw new IllegalArgumentException(" ");
		}
		this.encrypting = encrypting;

		if (key.length == 24) {
			System.arraycopy(key, 0, key1, 0, key1.length);
			System.arraycopy(key, 8, key2, 0, key2.length);
			System.arraycopy(key, 16, key3, 0, key3.length);
			firstKey = generateWorkingKey(encrypting, key1);
			// The middle schedule runs the opposite direction, so encryption is
			// encrypt-decrypt-encrypt, and equal first and second keys reduce it to single DES
			// under the third.
			secondKey = generateWorkingKey(!encrypting, key2);
			thirdKey = generateWorkingKey(encrypting, key3);
		} else {
			// Any length other than 24 takes this two-key path, which reads only the first 16
			// bytes.
			System.arraycopy(key, 0, key1, 0, key1.length);
			System.arraycopy(key, 8, key2, 0, key2.length);
			firstKey = generateWorkingKey(encrypting, key1);
			secondKey = generateWorkingKey(!encrypting, key2);
			thirdKey = firstKey;
		}
	}

	public final int getBlockSize() {
		return 8;
	}

	public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) {

		// A null schedule means initCipher has not run.
		if (firstKey == null) {
			throw new IllegalStateException(" ");
		}

		if (inOff + 8 > in.length) {
			throw new DataLengthException(" ");
		}
		if (outOff + 8 > out.length) {
			throw new DataLengthException(" ");
		}

		if (encrypting) {
			desFunc(firstKey, in, inOff, out, outOff);
			desFunc(secondKey, out, outOff, out, outOff);
			desFunc(thirdKey, out, outOff, out, outOff);
		} else {
			// Decryption runs the passes in reverse order; in this mode the first and third
			// schedules were built to decrypt and the second to encrypt.
			desFunc(thirdKey, in, inOff, out, outOff);
			desFunc(secondKey, out, outOff, out, outOff);
			desFunc(firstKey, out, outOff, out, outOff);

		}

		return 8;
	}
}
