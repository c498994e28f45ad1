/*
 * Generates pseudo-random numbers from a SHA-1 style digest: seeds are fed into the digest, each
 * request finalises it into a state block whose bytes are handed out, and a counter plus the state
 * is fed back so the next request differs.
 */
package security;

import java.util.Random;

import unnamed.Sha1Digest;

public class SecureRandom extends Random {

	private long counter = 1;
	private Sha1Digest digest = new Sha1Digest();
	private byte[] state = new byte[Sha1Digest.digestSize()];
	private byte[] intBytes = new byte[4];
	private byte[] seed = new byte[8];

	static {
		new SecureRandom();
	}

	public SecureRandom() {
		// Random's seeded constructor is specified to call setSeed, which here runs before digest
		// is assigned; the zero check in setSeed keeps that call from touching it.
		super(0);

		setSeed(System.currentTimeMillis());
		// The clock repeats for generators made in the same millisecond: free memory and this
		// object's identity hash tell them apart.
		setSeed(Runtime.getRuntime().freeMemory() ^ hashCode());
	}

	public SecureRandom(byte[] inSeed) {
		super(0);

		addSeed(inSeed);
	}

	public final void addSeed(byte[] inSeed) {
		digest.update(inSeed, 0, inSeed.length);
	}

	public final void fillBytes(byte[] bytes) {
		// When all state bytes are used, counter and state are digested again into a fresh block,
		// so any length can be filled.
		digest.digest(state, 0);

		int index = 0;
		int size = 0;
		while (size != bytes.length) {
			if (index == state.length) {
				byte[] newSeed = longToBytes(counter++);
				digest.update(newSeed, 0, newSeed.length);
				digest.update(state, 0, state.length);

				digest.digest(state, 0);

				index = 0;
			}

			bytes[size++] = state[index++];
		}

		// Feeds the next counter and the last state back in so the following call finalises a
		// different digest.
		byte[] newSeed = longToBytes(counter++);
		digest.update(newSeed, 0, newSeed.length);
		digest.update(state, 0, state.length);
	}

	/**
	 * Set the seed for the PRNG. A zero seed is ignored.
	 * 
	 * @param seed
	 *            the seed value to mix in.
	 */
	public void setSeed(long seed) {
		if (seed != 0) {
			addSeed(longToBytes(seed));
		}
	}

	public int nextInt() {
		fillBytes(intBytes);

		int n = 0;

		// The four bytes form the int big-endian, first byte highest.
		n = (n << 8) | (intBytes[0] & 0xff);
		n = (n << 8) | (intBytes[1] & 0xff);
		n = (n << 8) | (intBytes[2] & 0xff);
		n = (n << 8) | (intBytes[3] & 0xff);

		return n;
	}

	public final int next(int bits) {
		// For bits = 12, two bytes are drawn and the mask keeps the low 12 bits; for 32, the mask
		// is all ones as an int.
		int numBytes = (bits + 7) / 8;
		byte[] bytes = new byte[numBytes];

		fillBytes(bytes);

		int n = 0;

		for (int i = 0; i < numBytes; i++) {
			n = (n << 8) | (bytes[i] & 0xff);
		}

		return n & (int) ((1L << bits) - 1);
	}

	/**
	 * Writes the long little-endian into the shared seed buffer and returns that same array, so
	 * each result must be used before the next call.
	 */
	private byte[] longToBytes(long l) {
		for (int i = 0; i != seed.length; i++) {
			seed[i] = (byte) l;
			l >>>= 8;
		}
		return seed;
	}
}
