/*
 * Holds a native handle in which 0 means released. getPointer throws once invalidate has zeroed
 * it, and isValid lets callers test first.
 */
package ru.raltavel.anode.impl;

public class NativeObject {
    private long pointer;
    
    public NativeObject(long pointer) {
        this.pointer = pointer;
    }

    public final boolean isValid() {
        return pointer != 0;
    }

    public final long getPointer() {
        if (!isValid()) {
            throw new RuntimeException("Invalid native object pointer.");
        }

        return pointer;
    }
    
    /**
     * Subclasses may override this to also drop Java-side links, as TriMeshImpl does.
     */
    public void invalidate() {
        pointer = 0;
    }
}
