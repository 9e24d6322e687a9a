/*
 * Maps each depth comparison function to its GLES20 constant, which getValue returns as a raw int.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;

public enum DepthTest {
    
    /**
     * NONE stores GL_NONE rather than a comparison function.
     */
    NONE(GLES20.GL_NONE),
    NEVER(GLES20.GL_NEVER),
    ALWAYS(GLES20.GL_ALWAYS),
    LESS(GLES20.GL_LESS),
    LEQUAL(GLES20.GL_LEQUAL),
    EQUAL(GLES20.GL_EQUAL),
    GREATER(GLES20.GL_GREATER),
    GEQUAL(GLES20.GL_GEQUAL),
    NOTEQUAL(GLES20.GL_NOTEQUAL);
    
    private int value;

    private DepthTest(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
