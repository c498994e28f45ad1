/*
 * Encrypts and decrypts whole byte arrays with a session key, using a buffered block cipher with
 * PKCS#7 padding. Both methods return null on null input or on any failure in the final step.
 */
package unnamed;

public final class CipherHelper {

	public static byte[] encrypt(byte[] sessionKey, byte[] plaintext) {
		if (sessionKey == null || plaintext == null)
			return null;
		BufferedBlockCipher cipher = new BufferedBlockCipher(
				new BlockCipherEngine(), new Pkcs7Padding());
		cipher.initCipher(true, new SessionKey(sessionKey));
		// The array is sized by the cipher for the padded length and is returned as is, without
		// trimming to the bytes written.
		byte result[] = new byte[cipher.getOutputSize(plaintext.length)];
		int outputSize = cipher.processBytes(plaintext, 0, plaintext.length,
				result, 0);
		try {
			cipher.doFinal(result, outputSize);
			return result;
		} catch (Exception cryptobufferexception) {
			return null;
		}
	}

	public static byte[] decrypt(byte[] sessionKey, byte ciphertext[]) {
		if (sessionKey == null || ciphertext == null)
			return null;

		BufferedBlockCipher cipher = new BufferedBlockCipher(
				new BlockCipherEngine(), new Pkcs7Padding());
		cipher.initCipher(false, new SessionKey(sessionKey));
		// For decryption the size is only an upper bound. Once doFinal has removed the padding,
		// the real count is known and the bytes are copied into an array of exactly that length.
		byte result[] = new byte[cipher.getOutputSize(ciphertext.length)];
		int outputSize = cipher.processBytes(ciphertext, 0, ciphertext.length,
				result, 0);
		try {
			outputSize += cipher.doFinal(result, outputSize);
			byte[] plaintext = new byte[outputSize];
			System.arraycopy(result, 0, plaintext, 0, outputSize);
			return plaintext;
		} catch (Exception cryptobufferexception) {
			return null;
		}
	}
}
