package unnamed;

import java.math.BigInteger;

/**
 * The big integer of the RSA code; the arithmetic is handed on to java.math.BigInteger.
 */
public final class BigInt {

    private final BigInteger value;

    public BigInt(String decimal) {
        this(new BigInteger(decimal));
    }

    public BigInt(int signum, byte[] magnitude) {
        this(new BigInteger(signum, magnitude));
    }

    private BigInt(BigInteger value) {
        this.value = value;
    }

    public final int bitLength() {
        return value.bitLength();
    }

    public final BigInt remainder(BigInt divisor) {
        return new BigInt(value.remainder(divisor.value));
    }

    public final BigInt modPow(BigInt exponent, BigInt modulus) {
        return new BigInt(value.modPow(exponent.value, modulus.value));
    }

    public final BigInt subtract(BigInt other) {
        return new BigInt(value.subtract(other.value));
    }

    public final BigInt multiply(BigInt other) {
        return new BigInt(value.multiply(other.value));
    }

    public final BigInt mod(BigInt modulus) {
        return new BigInt(value.mod(modulus.value));
    }

    public final BigInt add(BigInt other) {
        return new BigInt(value.add(other.value));
    }

    public final byte[] toByteArray() {
        return value.toByteArray();
    }
}
