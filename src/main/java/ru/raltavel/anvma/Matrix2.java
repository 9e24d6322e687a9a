/*
 * Turns an angle in degrees into cosine and sine entries that multiply applies to a Vector2.
 */
package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Immutable 2x2 rotation matrix, m[row][column].
 */
public final class Matrix2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float m00, m01, m10, m11;

    /**
     * Counter-clockwise rotation by degrees: 90 turns (1, 0) into (0, 1).
     */
    public Matrix2(float degrees) {
        double radians = Math.toRadians(degrees);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        m00 = c;
        m01 = -s;
        m10 = s;
        m11 = c;
    }

    public Vector2 multiply(Vector2 v) {
        // Each component is one row dotted with v; cos 90° is only near zero in float, so results
        // are approximate.
        return new Vector2(m00 * v.x + m01 * v.y, m10 * v.x + m11 * v.y);
    }
}
