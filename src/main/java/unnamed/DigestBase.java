/*
 * Collects input bytes into a 4-byte word buffer, passes each full word to processWord and counts
 * the bytes in totalLength. finish pads the input and passes on the length and the final block, so
 * subclasses supply the word, length and block steps.
 */
package unnamed;

public abstract class DigestBase {
	private byte[] buffer = new byte[4];
	private int bufferPos = 0;
	private long totalLength;

	public final void update(byte in) {
		buffer[bufferPos++] = in;

		if (bufferPos == buffer.length) {
			processWord(buffer, 0);
			bufferPos = 0;
		}

		totalLength++;
	}

	public final void update(byte[] in, int inOff, int len) {
		// fill the current word
		while ((bufferPos != 0) && (len > 0)) {
			update(in[inOff]);
			inOff++;
			len--;
		}

		// process whole words.
		while (len > buffer.length) {
			processWord(in, inOff);
			inOff += buffer.length;
			len -= buffer.length;
			totalLength += buffer.length;
		}

		// load in the remainder.
		while (len > 0) {
			update(in[inOff]);
			inOff++;
			len--;
		}
	}

	public final void finish() {
		// Taken before padding, so pad bytes are not counted; 3 input bytes give 24.
		long             bitLength = (totalLength << 3);

		//
		// add the pad bytes.
		//
		update((byte)128);
		while (bufferPos != 0) {
			update((byte)0);
		}

		processLength(bitLength);

		processBlock();
	}

	public void reset() {
		totalLength = 0;
		bufferPos = 0;

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;
	}

	public abstract void processWord(byte[] in, int inOff);

	public abstract void processLength(long bitLength);

	public abstract void processBlock();
}
