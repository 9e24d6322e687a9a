/*
 * Static helpers for reading and logging the OpenGL error flag. getError pops one flag through
 * glGetError and turns it into text from a SparseArray filled when the class loads. check logs
 * that text under the GLError tag, prefixed with a label from the caller. ignoreErrors drains
 * every pending flag. Each glGetError call clears the flag it returns, so an earlier call hides
 * that error from later ones.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;
import android.util.Log;
import android.util.SparseArray;

public class GLError {
    
    private static final String TAG = "GLError";
    
    private static final SparseArray<String> ERROR_DESC_MAP;
    
    static {
        ERROR_DESC_MAP = new SparseArray<String>();
        ERROR_DESC_MAP.put(GLES20.GL_INVALID_ENUM,
                "Enum argument out of range.");
        ERROR_DESC_MAP.put(GLES20.GL_INVALID_FRAMEBUFFER_OPERATION,
                "Framebuffer is incomplete.");
        ERROR_DESC_MAP.put(GLES20.GL_INVALID_VALUE,
                "Numeric argument out of range.");
        ERROR_DESC_MAP.put(GLES20.GL_INVALID_OPERATION,
                "Operation illegal in current state.");
        ERROR_DESC_MAP.put(GLES20.GL_OUT_OF_MEMORY,
                "Not enough memory left to execute command.");
        ERROR_DESC_MAP.put(GLES20.GL_NO_ERROR,
                "No error encountered.");
    }
    
    /**
     * Clears all pending GL errors.
     */
    public static void ignoreErrors() {
        // GL can hold several error flags at once, so the loop calls glGetError until it reports
        // none, which clears them all.
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            // do nothing
        }
    }
    
    public static String getError() {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            return getDesc(error);
        } else {
            // Null means no error, so check logs nothing.
            return null;
        }
    }
    
    public static void check(String tag) {
        final String error = getError();
        if (error != null) {
            Log.e(TAG, tag + ": " + error);
        }
    }
    
    private static String getDesc(int error) {
        String desc = ERROR_DESC_MAP.get(error);
        if (desc == null) {
            desc = "Unknown error";
        }
        return desc;
    }
    
    private GLError() {
        // prohibited
    }
}
