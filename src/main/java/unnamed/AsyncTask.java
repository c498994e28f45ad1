/*
 * Holds a background worker thread, its request and response bytes, and a cancel flag that
 * subclasses check to stop work early.
 */
package unnamed;

public class AsyncTask {

    public final void cancel()
    {
        try { cancelled = true;worker = null; }catch(Exception e){}
    }

    public Thread worker;
    public byte request[];
    public byte response[];
    public boolean cancelled = false;
}
