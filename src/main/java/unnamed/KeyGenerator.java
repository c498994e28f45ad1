package unnamed;

import org.bouncycastle.crypto.params.DESParameters;

public final class KeyGenerator extends DesKeyGenerator {
	public final void init(RandomParams ppp) {
		super.init(ppp);
		
		// A length of 14 becomes 16 and 21 becomes 24, and 0 defaults to 24. Only 16 and 24 are
		// accepted.
		if (keyLength == 0 || keyLength == 3 * 7)
			keyLength = 3 * 8;
		else if (keyLength == 2 * 7)
			keyLength = 2 * 8;
		else if (!(keyLength == 2 * 8 || keyLength == 3 * 8))
			throw new IllegalArgumentException(" ");
	}

	public final byte[] generateBytes() {
		byte[] packet = new byte[keyLength];

		// draw random keys until one contains no weak block
		do
		{
			// Redraws until hasWeakKey flags no 8-byte block.
			random.nextBytes(packet);

			DESParameters.setOddParity(packet);
		}
		while (SessionKey.hasWeakKey(packet, 0, packet.length));

		return packet;
	}
}
