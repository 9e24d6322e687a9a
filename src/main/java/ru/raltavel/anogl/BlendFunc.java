/*
 * Holds the source and destination blend factors for each blending mode as raw GLES20 enum values.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;

public enum BlendFunc {
    
    NONE(GLES20.GL_ZERO, GLES20.GL_ZERO),
    ADD(GLES20.GL_ONE, GLES20.GL_ONE),
    /**
     * The output color is source times destination color.
     */
    MULTIPLY(GLES20.GL_DST_COLOR, GLES20.GL_ZERO),
    ALPHA(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA),
    ALPHA_PREMULT(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    
    public final int sfactor;
    public final int dfactor;
    
    private BlendFunc(int sfactor, int dfactor) {
        this.sfactor = sfactor;
        this.dfactor = dfactor;
    }
}
