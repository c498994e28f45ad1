/*
 * Holds a byte buffer with a fill count, a direction flag and a block cipher engine. reset zeroes
 * every byte and the count, and getBlockSize needs the engine to be set first.
 */
package unnamed;

public class ByteBuffer {

	public final int getBlockSize() {
        return cipher.getBlockSize();
    }
   
    public final void reset() {
        for(int i = 0; i < buf.length; i++) {
             buf[i] = 0;
        }

        count = 0;
    }
   
    public byte buf[];
    public int count;
    public boolean forEncryption;
    public BlockCipherEngine cipher;
}
