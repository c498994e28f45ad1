/*
 * Raw RSA block transform with no padding scheme. init stores the key and direction, and the size
 * methods derive block lengths from the modulus bit length. processBlock checks the input length,
 * exponentiates, and normalizes the output length. Keys of the CRT subtype use the Chinese
 * remainder form; all other keys use plain modular exponentiation with the key's exponent.
 */
package unnamed;

import java.math.BigInteger;

import security.RSAKeyParameters;

public final class RsaCipher
    implements Cipher
{

    public RsaCipher()
    {
    }

    public final void init(boolean forEncryption, CipherParameters params)
    {
        key = (RSAKeyParameters)params;
        encrypting = forEncryption;
        int bits = key.modulus.bitLength();
        // padBits is the number of unused high bits in the top byte of a modulus-sized block, so a
        // 1023-bit modulus gives 1 and a 1024-bit modulus gives 0.
        padBits = bits % 8 != 0 ? 8 - bits % 8 : 0;
    }

    public final int getInputSize()
    {
        int bits = key.modulus.bitLength();
        // Encryption input is one byte shorter than the modulus so the value stays below it. With
        // a 1024-bit modulus that is 127 bytes in and 128 out; decryption swaps the two.
        return encrypting ? (bits + 7) / 8 - 1 : (bits + 7) / 8;
    }

    public final int getOutputSize()
    {
        int bits = key.modulus.bitLength();
        return encrypting ? (bits + 7) / 8 : (bits + 7) / 8 - 1;
    }

    public final byte[] processBlock(byte data[], int offset, int length)
    {
        // Blocks longer than getInputSize plus one are always rejected. A block exactly one byte
        // longer is rejected when its first byte has the bit 128 >> padBits set.
        if(length > getInputSize() + 1)
            throw new DataLengthException(" ");
        if(length == getInputSize() + 1 && ((data[offset] & 128 >> padBits) != 0))
            throw new DataLengthException(" ");
        byte block[];
        // A block covering the whole array is used directly without copying.
        if(offset == 0 && length == data.length)
            block = data;
        else
        {
            block = new byte[length];
            System.arraycopy(data, offset, block, 0, length);
        }
        // Signum 1 reads the bytes as an unsigned big-endian number.
        BigInteger input = new BigInteger(1, block);
        BigInteger result;
        if(key instanceof RsaCrtKeyParams)
        {
            // private key operation using the Chinese remainder theorem
            RsaCrtKeyParams crtKey = (RsaCrtKeyParams)key;
            BigInteger p = crtKey.primeP;
            BigInteger q = crtKey.primeQ;
            BigInteger dP = crtKey.exponentDp;
            BigInteger dQ = crtKey.exponentDq;
            BigInteger qInv = crtKey.crtCoefficient;
            BigInteger mP = input.remainder(p).modPow(dP, p);
            BigInteger mQ = input.remainder(q).modPow(dQ, q);
            // Recombines the two residues as mQ + q * ((mP - mQ) * qInv mod p).
            result = mP.subtract(mQ).multiply(qInv).mod(p).multiply(q).add(mQ);
        } else
        {
            result = input.modPow(key.exponent, key.modulus);
        }
        // toByteArray may add a leading zero sign byte or return fewer bytes than a full block.
        byte output[] = result.toByteArray();
        if(encrypting)
        {
            // For encryption the result is made exactly getOutputSize bytes: a leading sign zero
            // is dropped, and a short result is left-padded with zeros.
            if(output[0] == 0 && output.length > getOutputSize())
            {
                byte trimmed[] = new byte[output.length - 1];
                System.arraycopy(output, 1, trimmed, 0, trimmed.length);
                return trimmed;
            }
            if(output.length < getOutputSize())
            {
                byte padded[] = new byte[getOutputSize()];
                System.arraycopy(output, 0, padded, padded.length - output.length, output.length);
                return padded;
            }
        } else
        if(output[0] == 0)
        {
            byte trimmed[] = new byte[output.length - 1];
            System.arraycopy(output, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return output;
    }

    private boolean encrypting;
    private RSAKeyParameters key;
    private int padBits;
}
