package unnamed;

public final class BlockCipherEngine extends ByteSource {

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
			secondKey = generateWorkingKey(!encrypting, key2);
			thirdKey = generateWorkingKey(encrypting, key3);
		} else {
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
			cryptBlock(firstKey, in, inOff, out, outOff);
			cryptBlock(secondKey, out, outOff, out, outOff);
			cryptBlock(thirdKey, out, outOff, out, outOff);
		} else {
			cryptBlock(thirdKey, in, inOff, out, outOff);
			cryptBlock(secondKey, out, outOff, out, outOff);
			cryptBlock(firstKey, out, outOff, out, outOff);

		}

		return 8;
	}
}
