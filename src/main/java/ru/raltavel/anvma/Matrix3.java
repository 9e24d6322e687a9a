/*
 * Stores nine entries, either given directly or built from an axis and an angle, and multiplies
 * them with a Vector3 to return a new vector; entries never change after construction.
 */
package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Immutable 3x3 matrix, m[row][column], applied to column vectors.
 */
public final class Matrix3 implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float m00, m01, m02, m10, m11, m12, m20, m21, m22;

    /**
     * Entries row by row.
     */
    public Matrix3(float m00, float m01, float m02, float m10, float m11,
            float m12, float m20, float m21, float m22) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
    }

    /**
     * Right-handed rotation by degrees about a unit axis (Rodrigues' formula): 90 about UNIT_Z
     * turns UNIT_X into UNIT_Y.
     */
    public Matrix3(Vector3 axis, float degrees) {
        double radians = Math.toRadians(degrees);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1 - c;
        float x = axis.x, y = axis.y, z = axis.z;
        // With axis UNIT_Z at 90 degrees, c is about 0, s is 1 and t is about 1, so m00 and m11
        // come out near 0, m01 = -1, m10 = 1 and m22 = 1, keeping z fixed.
        m00 = t * x * x + c;
        m01 = t * x * y - s * z;
        m02 = t * x * z + s * y;
        m10 = t * x * y + s * z;
        m11 = t * y * y + c;
        m12 = t * y * z - s * x;
        m20 = t * x * z - s * y;
        m21 = t * y * z + s * x;
        m22 = t * z * z + c;
    }

    /**
     * Each result component is one matrix row dotted with v.
     */
    public Vector3 multiply(Vector3 v) {
        return new Vector3(
                m00 * v.x + m01 * v.y + m02 * v.z,
                m10 * v.x + m11 * v.y + m12 * v.z,
                m20 * v.x + m21 * v.y + m22 * v.z);
    }
}
