package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * Wraps the GL minifying filters; the mipmap ones make a texture build its mipmap chain.
 */
public enum TextureMinFilter {

    NEAREST(GLES20.GL_NEAREST, false),
    LINEAR(GLES20.GL_LINEAR, false),
    LINEAR_MIPMAP_NEAREST(GLES20.GL_LINEAR_MIPMAP_NEAREST, true),
    LINEAR_MIPMAP_LINEAR(GLES20.GL_LINEAR_MIPMAP_LINEAR, true);

    private int value;
    private boolean mipmap;

    private TextureMinFilter(int value, boolean mipmap) {
        this.value = value;
        this.mipmap = mipmap;
    }

    public int getValue() {
        return value;
    }

    public boolean isMipmap() {
        return mipmap;
    }
}
