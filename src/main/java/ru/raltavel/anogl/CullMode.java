/*
 * Maps each face-culling mode to its GLES20 constant, which getValue returns unchanged as a raw
 * int.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;

public enum CullMode {
    
    NONE(GLES20.GL_NONE),
    FRONT(GLES20.GL_FRONT),
    BACK(GLES20.GL_BACK),
    FRONT_AND_BACK(GLES20.GL_FRONT_AND_BACK);
    
    private int value;

    private CullMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
