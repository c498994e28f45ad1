package security;

import unnamed.BigInt;
import unnamed.BooleanFlag;

/**
 * RSA key parameters
 * 
 * 
 */
public class RSAKeyParameters extends BooleanFlag {

	public BigInt modulus; // n
	public BigInt exponent; // e OR d

	/**
	 * Initialise a RSAKeyParameters instance.
	 * 
	 * @param modulus
	 *            RSA modulus
	 * @param exponent
	 *            RSA private or public exponent
	 */
	public RSAKeyParameters(boolean isPrivate, BigInt modulus, BigInt exponent) {
		super(isPrivate);

		this.modulus = modulus;
		this.exponent = exponent;
	}

}
