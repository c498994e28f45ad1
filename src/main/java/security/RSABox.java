/*
 * Encrypts and decrypts byte arrays of any length with RSA and PKCS#1 padding by cutting them into
 * blocks of the cipher's input size, processing each block and joining the outputs in order. Both
 * directions return null on empty input or on any cipher error.
 */
package security;

import java.math.BigInteger;
import java.util.Vector;

import unnamed.Cipher;
import unnamed.Pkcs1Encoding;
import unnamed.RsaCipher;

public class RSABox {

	/**
	 * Builds public key parameters (private flag false); returns null if either number is missing.
	 */
	public static RSAKeyParameters createKeyParameters(BigInteger modulus,
			BigInteger exponent) {

		if (modulus != null && exponent != null) {

			return new RSAKeyParameters(false, modulus, exponent);
		}
		return null;
	}

	public static byte[] encrypt(RSAKeyParameters rkp, byte[] message) {
		byte[] enc = null;
		Vector enV;
		boolean flag = false;
		byte[] opt = null;
		try {
			// A message that is only whitespace also counts as empty.
			if (message == null
					|| new String(message).trim().compareTo("") == 0) {
				return null;
			}
			enV = new Vector();
			opt = message;
			Cipher eng = new Pkcs1Encoding(new RsaCipher());
			eng.init(true, rkp);
			int length = 0;
			// Counts whole blocks, then adds one for any remainder: with an input size of 100 and
			// 250 bytes the loop stops at 2, the remaining 50 bytes make a third block.
			while (!flag) {
				if ((length + 1) * eng.getInputSize() > opt.length) {
					flag = true;
				} else {
					length++;
				}
			}
			if (opt.length > length * eng.getInputSize()) {
				length++;
			}
			enc = new byte[length * eng.getOutputSize()];
			for (int i = 0; i < length; i++) {
				// The last block covers only the remainder, taken from the end: for 250 bytes and
				// size 100 it is offset 200, length 50.
				if (i == length - 1) {
					if (opt.length % eng.getInputSize() != 0) {
						enc = eng.processBlock(
								opt,
								opt.length
										- (opt.length % eng.getInputSize()),
								opt.length % eng.getInputSize());
						for (int j = 0; j < enc.length; j++) {
							enV.addElement(new Byte(enc[j]));
						}
					} else {
						enc = eng.processBlock(opt, i * eng.getInputSize(),
								eng.getInputSize());
						for (int j = 0; j < enc.length; j++) {
							enV.addElement(new Byte(enc[j]));
						}
					}
				} else {
					enc = eng.processBlock(opt, i * eng.getInputSize(),
							eng.getInputSize());
					for (int j = 0; j < enc.length; j++) {
						enV.addElement(new Byte(enc[j]));
					}
				}
			}
			// The collected Byte objects are copied into a plain array, since blocks can yield
			// outputs of differing length.
			enc = new byte[enV.size()];
			for (int i = 0; i < enV.size(); i++) {
				enc[i] = ((Byte) enV.elementAt(i)).byteValue();
			}
		} catch (Exception e) {
			return null;
		}
		return enc;

	}

	public static byte[] decrypt(RSAKeyParameters rkp, byte[] opt) {
		// Block splitting matches encrypt, but uses the cipher's input size for decryption.
		if (opt == null || opt.length == 0) {
			return null;
		}
		Vector deV = new Vector();
		byte[] dec = null;
		try {
			Cipher eng = new Pkcs1Encoding(new RsaCipher());
			eng.init(false, rkp);
			boolean flag = false;
			int length = 0;
			while (!flag) {
				if ((length + 1) * eng.getInputSize() > opt.length) {
					flag = true;
				} else {
					length++;
				}
			}
			if (opt.length > length * eng.getInputSize()) {
				length++;
			}
			dec = new byte[length * eng.getOutputSize()];
			for (int i = 0; i < length; i++) {
				if (i == length - 1) {
					if (opt.length % eng.getInputSize() != 0) {
						dec = eng.processBlock(
								opt,
								opt.length
										- (opt.length % eng.getInputSize()),
								opt.length % eng.getInputSize());
						for (int j = 0; j < dec.length; j++) {
							deV.addElement(new Byte(dec[j]));
						}
					} else {
						dec = eng.processBlock(opt, i * eng.getInputSize(),
								eng.getInputSize());
						for (int j = 0; j < dec.length; j++) {
							deV.addElement(new Byte(dec[j]));
						}
					}
				} else {
					dec = eng.processBlock(opt, i * eng.getInputSize(),
							eng.getInputSize());
					for (int j = 0; j < dec.length; j++) {
						deV.addElement(new Byte(dec[j]));
					}
				}
			}
			dec = new byte[deV.size()];
			for (int i = 0; i < deV.size(); i++) {
				dec[i] = ((Byte) deV.elementAt(i)).byteValue();
			}

		} catch (Exception e) {
			return null;
		}
		return dec;
	}

}
