package ru.raltavel.anogl;

import static android.opengl.GLES20.*;

/**
 * Buffer formats as GL constants.
 */
public enum RenderbufferFormat {
    /**
     * These are the renderbuffer formats core OpenGL ES 2.0 defines. There is no combined
     * depth-stencil format.
     */
    RGB565(GL_RGB565),
    RGBA4(GL_RGBA4),
    RGB5_A1(GL_RGB5_A1),
    DEPTH_COMPONENT16(GL_DEPTH_COMPONENT16),
    STENCIL_INDEX8(GL_STENCIL_INDEX8);
    
    private int value;
    
    private RenderbufferFormat(int value) {
        this.value = value;
    }
    
    /**
     * @return GL constant associated with this format.
     */
    public int getValue() { return value; }
}
