package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * Wraps the GL texture wrap modes; getValue returns the raw GLES20 constant.
 */
public enum TextureWrap {

    REPEAT(GLES20.GL_REPEAT),
    CLAMP_TO_EDGE(GLES20.GL_CLAMP_TO_EDGE);

    private int value;

    private TextureWrap(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
