/*
 * The modulus and private exponent go to RSAKeyParameters, while the two primes, their exponents
 * and the coefficient stay here as public fields.
 */
package unnamed;

import java.math.BigInteger;

import security.RSAKeyParameters;

/**
 * A private RSA key with the factors that RsaCipher's Chinese remainder branch uses.
 */
public final class RsaCrtKeyParams extends RSAKeyParameters {

    public RsaCrtKeyParams(BigInteger modulus, BigInteger privateExponent, BigInteger primeP, BigInteger primeQ,
            BigInteger exponentDp, BigInteger exponentDq, BigInteger crtCoefficient) {
        // The factors are stored as given, and nothing here checks them against the modulus or
        // against each other.
        super(true, modulus, privateExponent);
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.exponentDp = exponentDp;
        this.exponentDq = exponentDq;
        this.crtCoefficient = crtCoefficient;
    }

    public BigInteger primeP;
    public BigInteger primeQ;
    public BigInteger exponentDp;
    public BigInteger exponentDq;
    public BigInteger crtCoefficient;
}
