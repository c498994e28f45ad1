package unnamed;

/**
 * PKCS#7 padding: every pad byte holds the number of pad bytes.
 */
public final class Pkcs7Padding {

	/**
	 * Add the pad bytes to the buffer.
	 */
	public final int addPadding(byte[] in, int inOff) {
		// Pads from inOff to the end of the block. With an 8-byte block and inOff 5, three bytes
		// of 3 are written. inOff equal to the length writes none.
		byte code = (byte)(in.length - inOff);

		while (inOff < in.length) {
			in[inOff] = code;
			inOff++;
		}

		return code;
	}

	/**
	 * return the number of pad bytes present in the block.
	 */
	public final int removePadding(byte[] in) throws CipherException {

		int count = (in[in.length - 1] & 0xff);
		// A count of 0 passes and returns 0.
		if (count > in.length) {
			throw new CipherException(" ");
		}

		for (int i = 1; i <= count; i++) {
			if (in[in.length - i] != count) {
				throw new CipherException(" ");
			}
		}

		return count;
	}
}
