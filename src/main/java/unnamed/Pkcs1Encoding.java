/*
 * Wraps another Cipher with PKCS#1 v1.5 block framing. When encrypting, it builds a block of the
 * engine's input size: a type byte, pad bytes, a zero separator, then the message at the end. That
 * block goes through the engine. When decrypting, it runs the engine and strips the framing. init
 * must be called first. The BooleanFlag value in the key parameter chooses type 1 (0xFF padding)
 * or type 2 (random nonzero padding).
 */
package unnamed;

import security.SecureRandom;

public final class Pkcs1Encoding implements Cipher {

	private static int minPaddingLength = 10;

	private SecureRandom random;
	private Cipher engine;
	private boolean encrypting;
	private boolean privateKeyBlock;

	public Pkcs1Encoding(Cipher cipher) {
		this.engine = cipher;
	}

	public final void init(boolean forEncryption, CipherParameters param) {

		CipherParameters keyParam;

		if (param instanceof RandomSource) {
			RandomSource p = (RandomSource) param;
			random = p.getRandom();
			keyParam = p.parameters;
		} else {
			random = new SecureRandom();
			keyParam = param;
		}

		// The key parameter must be a BooleanFlag; any other type fails this cast.
		BooleanFlag k = (BooleanFlag) keyParam;

		engine.init(forEncryption, k);

		privateKeyBlock = k.value;
		encrypting = forEncryption;
	}

	public final int getInputSize() { // Returns the input size based on the mode
		if (encrypting) {
			return engine.getInputSize() - minPaddingLength;
		}

		return engine.getInputSize();
	}

	public final int getOutputSize() { // Returns the output size based on the mode
		if (encrypting) {
			return engine.getOutputSize();
		}

		return engine.getOutputSize() - minPaddingLength;
	}

	public final byte[] processBlock(byte[] in, int inOff, int length) throws
			CipherException {
		if (encrypting) {
			return encodeBlock(in, inOff, length);
		}
		return decodeBlock(in, inOff, length);
	}

	private byte[] encodeBlock(byte[] in, int inOff, int length) throws
			CipherException {

		byte[] block = new byte[engine.getInputSize()];

		if (privateKeyBlock) {
			block[0] = 0x01; // Set Type Code
			// Example: with an input size of 64 and length 20, pad bytes fill indexes 1 to 42, the
			// zero sits at 43 and the data at 44 to 63.
			for (int i = 1; i != block.length - length - 1; i++) {
				block[i] = (byte) 0xFF; // Insert Pad Bytes
			}
		} else {
			random.fillBytes(block);

			block[0] = 0x02;

			for (int i = 1; i != block.length - length - 1; i++) {
				// Each random pad byte is redrawn until it is nonzero, so the decoder's search for
				// the first zero finds the separator.
				while (block[i] == 0) {
					block[i] = (byte) random.nextInt();
				}
			}
		}

		block[block.length - length - 1] = 0x00; // Mark the end of pad bytes

		System.arraycopy(in, inOff, block, block.length - length, length);

		return engine.processBlock(block, 0, block.length);
	}

	private byte[] decodeBlock(byte[] in, int inOff, int length) throws
			CipherException {

		byte[] block = engine.processBlock(in, inOff, length);

		// Blocks shorter than the engine's output size minus 10 are rejected.
		if (block.length < getOutputSize()) {
			throw new CipherException(" ");
		}

		if (block[0] != 1 && block[0] != 2) {
			throw new CipherException(" ");
		}

		int start;
		// If no zero byte exists, start ends at block.length and the check below throws.
		for (start = 1; start != block.length; start++) {
			if (block[start] == 0) {
				break;
			}
		}

		start++; // Skip 0x00

		// At least one data byte must remain, and the separator must sit at index 9 or later.
		if (start < block.length && start >= minPaddingLength) {
			byte[] result = new byte[block.length - start];

			System.arraycopy(block, start, result, 0, result.length);

			return result;
		}

		throw new CipherException(" ");
	}
}
