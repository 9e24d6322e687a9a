package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * Wraps the GL primitive modes a mesh is drawn with; getValue returns the raw GLES20 constant.
 */
public enum MeshMode {

    TRIANGLES(GLES20.GL_TRIANGLES),
    LINES(GLES20.GL_LINES);

    private int value;

    private MeshMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
