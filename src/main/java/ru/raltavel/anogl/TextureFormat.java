package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * Texel formats of textures made empty, as GL constants.
 */
public enum TextureFormat {

    RGB(GLES20.GL_RGB);

    private int value;

    private TextureFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
