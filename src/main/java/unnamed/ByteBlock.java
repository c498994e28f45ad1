/*
 * Copies a slice of a byte array into a new array of its own and exposes it as cipher parameters,
 * so later writes to the source do not reach it.
 */
package unnamed;

public class ByteBlock
    implements CipherParameters
{

    public ByteBlock(byte bytes[])
    {
        this(bytes, 0, bytes.length);
    }

    public ByteBlock(byte bytes[], int offset, int length)
    {
        data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, length);
    }

    public byte data[];
}
