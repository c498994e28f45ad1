package unnamed;

import org.bouncycastle.crypto.params.DESParameters;

public final class SessionKey extends ByteBlock {
	public SessionKey(byte[] key) {
		super(key);
		
		// A limit of 0 checks no block here.
		if (hasWeakKey(key, 0, 0))
			throw new IllegalArgumentException(" ");
	}

	// checks each 8 byte block from offset up to limit
	public static boolean hasWeakKey(byte[] bytes, int offset, int limit) {
		// Steps 8 bytes at a time from offset while below limit; returns false when limit is not
		// above offset.
		for (int i = offset; i < limit; i += 8)
			if (DESParameters.isWeakKey(bytes, i))
				return true;
		
		return false;
	}
}
