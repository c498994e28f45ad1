package security;

import java.math.BigInteger;

import unnamed.BooleanFlag;

/**
 * RSA key parameters
 * 
 * 
 */
public class RSAKeyParameters extends BooleanFlag {

	public BigInteger modulus; // n
	public BigInteger exponent; // e OR d

	/**
	 * Initialise a RSAKeyParameters instance.
	 * 
	 * @param modulus
	 *            RSA modulus
	 * @param exponent
	 *            RSA private or public exponent
	 */
	public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		// isPrivate is kept by BooleanFlag. RSABox.createKeyParameters always passes false.
		super(isPrivate);

		this.modulus = modulus;
		this.exponent = exponent;
	}

}
