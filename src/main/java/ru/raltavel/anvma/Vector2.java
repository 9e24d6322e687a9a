package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Immutable 2D vector; every operation returns a new vector.
 */
public final class Vector2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);

    public static final Vector2 ZERO = new Vector2(0, 0);

    public final float x;

    public final float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(x + v.x, y + v.y);
    }

    public Vector2 subtract(Vector2 v) {
        return new Vector2(x - v.x, y - v.y);
    }

    public Vector2 multiply(float k) {
        return new Vector2(x * k, y * k);
    }

    public Vector2 abs() {
        return new Vector2(Math.abs(x), Math.abs(y));
    }

    public float dot(Vector2 v) {
        return x * v.x + y * v.y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public float distance(Vector2 v) {
        return subtract(v).length();
    }

    /**
     * Unit vector of the same direction. A near-zero vector returns this unchanged.
     */
    public Vector2 normalise() {
        Vector2 result = this;
        float length = length();
        if (length > 1e-8f) {
            result = multiply(1 / length);
        }
        return result;
    }

    /**
     * This turned 90 degrees counter-clockwise: (x, y) gives (-y, x).
     */
    public Vector2 perpendicular() {
        return new Vector2(-y, x);
    }

    /**
     * Unsigned angle in degrees, 0 to 180. The cosine is clamped so rounding cannot give NaN.
     */
    public float angleBetween(Vector2 v) {
        float lengths = length() * v.length();
        float cos = lengths < 1e-8f ? 1 : dot(v) / lengths;
        return (float) Math.acos(Math.max(-1, Math.min(1, cos))) * RADIANS_TO_DEGREES;
    }
}
