package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Immutable 4x4 matrix, m[row][column], applied to column vectors (x, y, z, 1).
 */
public final class Matrix4 implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float[][] m;

    private Matrix4(float[][] m) {
        this.m = m;
    }

    /**
     * Mirror in a plane with a unit normal: p goes to p - 2·(normal·p + d)·normal.
     */
    public static Matrix4 buildReflectionMatrix(Plane p) {
        Vector3 n = p.normal;
        return new Matrix4(new float[][] {
                { -2 * n.x * n.x + 1, -2 * n.x * n.y, -2 * n.x * n.z, -2 * n.x * p.d },
                { -2 * n.y * n.x, -2 * n.y * n.y + 1, -2 * n.y * n.z, -2 * n.y * p.d },
                { -2 * n.z * n.x, -2 * n.z * n.y, -2 * n.z * n.z + 1, -2 * n.z * p.d },
                { 0, 0, 0, 1 } });
    }

    /**
     * Writes the 16 entries column by column, as android.opengl.Matrix and OpenGL read them.
     */
    public void fillGlMatrix(float[] gl) {
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                gl[column * 4 + row] = m[row][column];
            }
        }
    }
}
