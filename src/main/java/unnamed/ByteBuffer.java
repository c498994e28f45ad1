package unnamed;

public class ByteBuffer {

	public final int getBlockSize() {
        return source.getBlockSize();
    }
   
    public final void reset() {
        for(int i = 0; i < buf.length; i++) {
             buf[i] = 0;
        }

        count = 0;
    }
   
    public byte buf[];
    public int count;
    public boolean closed;
    public ByteSource source;
}
