package unnamed;

/**
 * A wrapper class that allows block ciphers to be used to process an arbitrary volume of data a block at a time.
 */
public final class BufferedBlockCipher extends ByteBuffer {

	public Pkcs7Padding padding;

	public BufferedBlockCipher(BlockCipherEngine cipher, Pkcs7Padding padding) {
		this.cipher = cipher;
		this.padding = padding;

	    // The buffer holds exactly one block, and count is the number of bytes buffered in it.
	    buf = new byte[cipher.getBlockSize()];
		count = 0;
	}

	/**
	 * initialise the cipher. If the parameters carry a random source, only the wrapped parameters are passed to the
	 * cipher.
	 */
	public final void initCipher(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {

		this.forEncryption = forEncryption;

		reset();

		if (params instanceof RandomSource) {
			RandomSource p = (RandomSource) params;

            p.getRandom();
            cipher.initCipher(forEncryption, p.parameters);
		} else {
			cipher.initCipher(forEncryption, params);
		}
	}

	/**
	 * return the size of the output buffer required for an update plus a doFinal with an input of inLen bytes.
	 */
	public final int getOutputSize(int len) {
		// A full block of input gets an extra padding block when encrypting. With 8-byte blocks:
		// len 5, count 0 gives 8; len 16 gives 24 when encrypting and 16 when decrypting.
		int total = len + count;
		int leftOver = total % buf.length;

		if (leftOver == 0) {
			if (forEncryption) {
				return total + buf.length;
			}
			return total;
		}

		return total - leftOver + buf.length;
	}

	/**
	 * This is how many bytes processBytes will emit. A final full block is held back so doFinal
	 * always has a block to pad or unpad. For example, count 3 and len 13 give 8, not 16.
	 */
	private int getBlockRemainder(int len) {
		int total = len + count;
		int leftOver = total % buf.length;

		if (leftOver == 0) {
			return total - buf.length;
		}

		return total - leftOver;
	}

	/**
	 * process an array of bytes, producing output if neccessary.
	 */
	public final int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) throws DataLengthException,
					IllegalStateException {

		if (len < 0) {
			throw new IllegalArgumentException(" ");
		}

		int blockSize = getBlockSize();
		int length = getBlockRemainder(len);

		if (length > 0 && outOff + length > out.length) {
			throw new DataLengthException(" ");
		}

		int resultLen = 0;
		int gapLen = buf.length - count;

		// The strict comparisons here and in the loop keep the last full block buffered rather
		// than processing it.
		if (len > gapLen) {

			System.arraycopy(in, inOff, buf, count, gapLen);
			resultLen += cipher.processBlock(buf, 0, out, outOff);
			count = 0;
			len -= gapLen;
			inOff += gapLen;

			while (len > buf.length) {
				resultLen += cipher.processBlock(in, inOff, out, outOff + resultLen);
				len -= blockSize;
				inOff += blockSize;
			}
		}

		System.arraycopy(in, inOff, buf, count, len);
		count += len;

		return resultLen;
	}


	/**
	 * Process the last block in the buffer. If the buffer is currently full and padding needs to be added a call to doFinal will produce 2 * getBlockSize() bytes.
	 */
	public final int doFinal(byte[] out, int outOff) throws DataLengthException, IllegalStateException,
					CipherException {

		int blockSize = cipher.getBlockSize();
		int resultLen = 0;

		if (forEncryption) {
			// A full buffer is flushed first, so padding then fills a whole block of its own, for
			// 2 * blockSize bytes of output.
			if (count == blockSize) {
				if (outOff + 2 * blockSize > out.length) {
					reset();
					throw new DataLengthException(" ");
				}
				resultLen = cipher.processBlock(buf, 0, out, outOff);
				count = 0;
			}

			padding.addPadding(buf, count);

			resultLen += cipher.processBlock(buf, 0, out, outOff + resultLen);
			reset();
		} else {
			// Decryption must end on exactly one full buffered block, or it fails with a length
			// error.
			if (count == blockSize) {
				resultLen = cipher.processBlock(buf, 0, buf, 0);
				count = 0;
				try {
					// The returned length is the decrypted block minus the pad bytes.
					resultLen -= padding.removePadding(buf);
					System.arraycopy(buf, 0, out, outOff, resultLen);
				} finally {
					reset();
				}
			} else {
				reset();
				throw new DataLengthException(" ");
			}
		}

		return resultLen;
	}
}
