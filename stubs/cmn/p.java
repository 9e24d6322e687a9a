// Stand-in for the callback type of the image loader that com/appbrain/d uses (outside code that
// is not rebuilt here).
package cmn;

public interface p {

    /**
     * Receives the loaded image (a Bitmap) on the main thread.
     */
    void a(Object result);
}
