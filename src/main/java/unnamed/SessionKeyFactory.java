package unnamed;

import galviro.GalviRo;

/**
 * Makes the 24-byte 3DES session key that a PIN check or login hands to the server.
 */
public final class SessionKeyFactory {

	public static ByteBlock generateSessionKey() {
		KeyGenerator generator = new KeyGenerator();
		generator.init(new RandomParams(GalviRo.sr, 192));
		return new ByteBlock(generator.generateBytes());
	}
}
