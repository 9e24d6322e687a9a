package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * Wraps the GL magnifying filters; getValue returns the raw GLES20 constant.
 */
public enum TextureMagFilter {

    NEAREST(GLES20.GL_NEAREST),
    LINEAR(GLES20.GL_LINEAR);

    private int value;

    private TextureMagFilter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
