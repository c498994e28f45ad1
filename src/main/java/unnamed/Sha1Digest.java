/*
 * Computes a SHA-1 hash: DigestBase feeds big-endian words into schedule, every 16 words run one
 * compression into h0 to h4, and digest finishes the padding, writes the 20-byte result and resets
 * for reuse.
 */
package unnamed;

public final class Sha1Digest extends DigestBase {
	private int h0, h1, h2, h3, h4; // in java we will use 32 bits and will not worry about overflow
	private int[] schedule = new int[80];
	private int wordCount;

	/**
	 * Standard constructor
	 */
	public Sha1Digest() {
		reset();
	}
	
	public static int digestSize() {
		return 20;
	}
	
	public final void processWord(byte[] in, int inOff) {
		// Packs four bytes big-endian; the sixteenth word triggers the block.
		schedule[wordCount++] =  (in[inOff] & 0xFF) << 24 | (in[inOff + 1] & 0xFF) << 16 | (in[inOff + 2] & 0xFF) << 8 | (in[inOff + 3] & 0xFF);
		
		if (wordCount == 16)
			processBlock();
	}
	
	private static void writeInt(int n, byte[] data, int offset) {
		data[offset] = (byte)(n >>> 24);
		data[offset + 1] = (byte)(n >>> 16);
		data[offset + 2] = (byte)(n >>> 8);
		data[offset + 3] = (byte)n;
	}
	
	public final void processLength(long bitLength) {
		// The length needs slots 14 and 15; 56 input bytes plus the 0x80 pad fill 15 words, so
		// that block runs first and the length goes into a zeroed one.
		if (wordCount > 14)
			processBlock();
		
		schedule[14] = (int)(bitLength >>> 32);
		schedule[15] = (int)(bitLength & 0xffffffff);
	}
	
	/**
	 * output needs 20 bytes from outOff; state is reset afterwards, so a second call hashes empty
	 * input.
	 */
	public final int digest(byte[] output, int outOff) {
		finish();
		
		writeInt(h0, output, outOff);
		writeInt(h1, output, outOff + 4);
		writeInt(h2, output, outOff + 8);
		writeInt(h3, output, outOff + 12);
		writeInt(h4, output, outOff + 16);
		
		reset();
		
		return digestSize();
	}

	/**
	 * reset the chaining variables
	 */
	public final void reset() {
		super.reset();

		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0xc3d2e1f0;

		wordCount = 0;
		for (int i = 0; i != schedule.length; i++)
			schedule[i] = 0;
	}

	//
	// Additive constants.
	//
	private static final int KSA = 0x5a827999;
	private static final int KSB = 0x6ed9eba1;
	private static final int KSC = 0x8f1bbcdc;
	private static final int KSD = 0xca62c1d6;


	/*
	 * rotate int x left
	 */
	private static int rotateLeft(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * process the block, converting what we have in the schedule array
	 * to the words H0, H1, H2, H3 and H4.
	 */
	public final void processBlock() {
		// Expands the 16 input words to 80, each the XOR of four earlier words rotated left by
		// one.
		for (int i = 16; i <= 79; i++)
			schedule[i] = rotateLeft(schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16], 1);

		int a = h0;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;

		// Rounds 0 to 19 take bits of c or d as chosen by b; rounds 20 to 39 and 60 to 79 use
		// parity, and 40 to 59 use majority.
		for (int i = 0; i <= 19; i++) {
			int t = rotateLeft(a, 5) + ((b & c) | ((~b) & d)) + e + schedule[i] + KSA;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		for (int i = 20; i <= 39; i++) {
			int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + schedule[i] + KSB;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		for (int i = 40; i <= 59; i++) {
			int t = rotateLeft(a, 5) + ((b & c) | (b & d) | (c & d)) + e + schedule[i] + KSC;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		for (int i = 60; i <= 79; i++) {
			int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + schedule[i] + KSD;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		// Adds this block's result into the chaining values, wrapping modulo 2^32.
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;

		//
		// reset the offset and clean out the word buffer.
		//
		wordCount = 0;
		// Zeroing lets processLength and the padding rely on unused slots being zero.
		for (int i = 0; i != schedule.length; i++)
			schedule[i] = 0;
	}
}
