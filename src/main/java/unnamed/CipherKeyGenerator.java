package unnamed;

import security.SecureRandom;

public class CipherKeyGenerator
{

	/**
	 * Both stay null and 0 until init runs.
	 */
	public SecureRandom random;
	public int keyLength;

	/**
	 * For example, a strength of 12 gives 2 bytes and a strength of 0 gives 0.
	 */
	public void init(RandomParams param)
	{

		random = param.random;
		// strength is given in bits; round up to whole bytes
		keyLength = (param.strength + 7) / 8;

	}

}
