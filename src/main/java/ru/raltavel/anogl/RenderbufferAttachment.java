package ru.raltavel.anogl;

import static android.opengl.GLES20.*;

/**
 * Attachment points for custom framebuffers as GL constants.
 */
public enum RenderbufferAttachment {
    /**
     * Only color attachment 0 is offered; OpenGL ES 2.0 defines no other color attachment point.
     */
    COLOR(GL_COLOR_ATTACHMENT0),
    DEPTH(GL_DEPTH_ATTACHMENT),
    STENCIL(GL_STENCIL_ATTACHMENT);
    
    private int value;
    
    private RenderbufferAttachment(int value) {
        this.value = value;
    }
    
    /**
     * @return GL constant associated with this attachment.
     */
    public int getValue() { return value; }
}
