/*
 * Maps each buffer usage hint to its GLES20 constant, which getValue returns as a raw int.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;

public enum BufferUsage {

    STATIC(GLES20.GL_STATIC_DRAW),
    DYNAMIC(GLES20.GL_DYNAMIC_DRAW),
    STREAM(GLES20.GL_STREAM_DRAW);

    private int value;

    private BufferUsage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
