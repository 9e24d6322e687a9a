/*
 * Turns glCheckFramebufferStatus results into readable text. A static initializer fills a
 * SparseArray keyed by GL status codes once, when the class loads. getDesc reads from that table
 * and falls back to a fixed string for codes that are not registered. The class cannot be
 * instantiated.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;
import android.util.SparseArray;

public class FramebufferStatusInfo {
    
    private static SparseArray<String> statusDescMap = new SparseArray<String>();
    
    static {
        statusDescMap.put(GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT,
                "The framebuffer attachment points are not complete. This might be due to the fact that the required attachment is zero or is not a valid texture or renderbuffer object.");
        statusDescMap.put(GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT,
                "No valid attachments in the framebuffer.");
        statusDescMap.put(GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS,
                "Attachments do not have the same width and height.");
        statusDescMap.put(GLES20.GL_FRAMEBUFFER_UNSUPPORTED,
                "Combination of internal formats used by attachments in the framebuffer results in a nonrenderable target.");
        statusDescMap.put(GLES20.GL_FRAMEBUFFER_COMPLETE,
                "Framebuffer is complete.");
        // glCheckFramebufferStatus returns 0 when it hits an error, so 0 is registered here with
        // the wrong-target message.
        statusDescMap.put(0,
                "Target is not equal to GL_FRAMEBUFFER.");
    }
    
    /**
     * Gets description of OpenGL framebuffer status.
     *
     * @param status Framebuffer status.
     * @return Description string.
     */
    public static String getDesc(int status) {
        String statusDesc = statusDescMap.get(status);
        // Codes that are not registered give "Unknown status" rather than null, so callers never
        // get null.
        if (statusDesc == null) {
            statusDesc = "Unknown status";
        }
        return statusDesc;
    }

    private FramebufferStatusInfo() {
        // prohibited
    }
}
