package unnamed;

import security.RSAKeyParameters;

/**
 * A private RSA key with the factors that RsaCipher's Chinese remainder branch uses.
 */
public final class RsaCrtKeyParams extends RSAKeyParameters {

    public RsaCrtKeyParams(BigInt modulus, BigInt privateExponent, BigInt primeP, BigInt primeQ,
            BigInt exponentDp, BigInt exponentDq, BigInt crtCoefficient) {
        super(true, modulus, privateExponent);
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.exponentDp = exponentDp;
        this.exponentDq = exponentDq;
        this.crtCoefficient = crtCoefficient;
    }

    public BigInt primeP;
    public BigInt primeQ;
    public BigInt exponentDp;
    public BigInt exponentDq;
    public BigInt crtCoefficient;
}
