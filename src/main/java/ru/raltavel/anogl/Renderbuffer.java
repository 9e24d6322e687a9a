package ru.raltavel.anogl;

import static android.opengl.GLES20.*;

/**
 * GL renderbuffer object.
 */
public class Renderbuffer {
    
    private int bufferId;
    
    public Renderbuffer() {
        int[] bufferIds = new int[1];
        glGenRenderbuffers(1, bufferIds, 0);
        bufferId = bufferIds[0];
    }

    /**
     * destroy() zeroes the id, so deletion happens at most once even if destroy() was already
     * called.
     */
    @Override
    protected void finalize() throws Throwable {
        destroy();
    }
    
    /**
     * Release GL renderbuffer.
     */
    public synchronized void destroy() {
        // An id of 0 means the buffer was deleted or never created.
        if(bufferId != 0) {
            glDeleteRenderbuffers(1, new int[]{bufferId}, 0);
            bufferId = 0;
        }
    }
    
    public int getBufferId() { return bufferId; }

    /**
     * Bind this buffer to current context.
     */
    public void bind() {
        glBindRenderbuffer(GL_RENDERBUFFER, bufferId);
    }

    /**
     * Check if GL supports renderbuffer with given size.
     * @param width Buffer width.
     * @param height Buffer height.
     * @return True if given size is supported.
     */
    public boolean isSizeSupported(int width, int height) {
        // Queries GL on every call, so it needs a current context.
        int maxSize = getMaxRenderbufferSize();
        return width <= maxSize && height <= maxSize;
    }
    
    /**
     * Set buffer's format and size.
     * @param format Buffer format.
     * @param width Buffer width.
     * @param height Buffer height.
     */
    public void specifyStorage(RenderbufferFormat format, int width, int height) {
        // Unsupported sizes are skipped silently and no storage is allocated. bind() comes first
        // because glRenderbufferStorage acts on the bound renderbuffer, and this buffer stays
        // bound afterwards.
        if(isSizeSupported(width, height)) {
            bind();
            glRenderbufferStorage(GL_RENDERBUFFER, format.getValue(), width, height);
        }
    }
    
    private int getMaxRenderbufferSize() {
        int[] res = new int[1];
        glGetIntegerv(GL_MAX_RENDERBUFFER_SIZE, res, 0);
        return res[0];
    }
}
