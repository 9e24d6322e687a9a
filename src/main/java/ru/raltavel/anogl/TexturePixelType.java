package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * Pixel data types of textures made empty, as GL constants.
 */
public enum TexturePixelType {

    UNSIGNED_SHORT_5_6_5(GLES20.GL_UNSIGNED_SHORT_5_6_5);

    private int value;

    private TexturePixelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
