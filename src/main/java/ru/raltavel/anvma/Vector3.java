package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Immutable 3D vector; every operation returns a new vector.
 */
public final class Vector3 implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);

    public static final Vector3 ZERO = new Vector3(0, 0, 0);

    public static final Vector3 UNIT_X = new Vector3(1, 0, 0);

    public static final Vector3 UNIT_Y = new Vector3(0, 1, 0);

    public static final Vector3 UNIT_Z = new Vector3(0, 0, 1);

    public final float x;

    public final float y;

    public final float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Linear blend a + (b - a)·k: k 0 gives a, k 1 gives b.
     */
    public static Vector3 interpolate(Vector3 a, Vector3 b, float k) {
        return new Vector3(a.x + (b.x - a.x) * k, a.y + (b.y - a.y) * k, a.z + (b.z - a.z) * k);
    }

    public Vector3 add(Vector3 v) {
        return new Vector3(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 subtract(Vector3 v) {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    public Vector3 multiply(float k) {
        return new Vector3(x * k, y * k, z * k);
    }

    public Vector3 divide(float k) {
        return new Vector3(x / k, y / k, z / k);
    }

    public Vector3 negate() {
        return new Vector3(-x, -y, -z);
    }

    public float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * Right-handed: UNIT_X.cross(UNIT_Y) is UNIT_Z.
     */
    public Vector3 cross(Vector3 v) {
        return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float squaredLength() {
        return x * x + y * y + z * z;
    }

    public float length() {
        return (float) Math.sqrt(squaredLength());
    }

    public float distance(Vector3 v) {
        return subtract(v).length();
    }

    /**
     * Midpoint between this and v.
     */
    public Vector3 center(Vector3 v) {
        return new Vector3((x + v.x) * 0.5f, (y + v.y) * 0.5f, (z + v.z) * 0.5f);
    }

    /**
     * Unit vector of the same direction. A near-zero vector returns this unchanged.
     */
    public Vector3 normalise() {
        Vector3 result = this;
        float length = length();
        if (length > 1e-8f) {
            result = multiply(1 / length);
        }
        return result;
    }

    /**
     * Unsigned angle in degrees, 0 to 180. The cosine is clamped so rounding cannot give NaN.
     */
    public float angleBetween(Vector3 v) {
        float lengths = length() * v.length();
        float cos = lengths < 1e-8f ? 1 : dot(v) / lengths;
        return (float) Math.acos(Math.max(-1, Math.min(1, cos))) * RADIANS_TO_DEGREES;
    }

    /**
     * True when every component is greater than that of v.
     */
    public boolean isGreater(Vector3 v) {
        return x > v.x && y > v.y && z > v.z;
    }

    /**
     * True when every component is less than that of v.
     */
    public boolean isLesser(Vector3 v) {
        return x < v.x && y < v.y && z < v.z;
    }

    public void fillArray(float[] array) {
        fillArray(array, 0);
    }

    /**
     * Writes x, y, z to array[offset..offset+2].
     */
    public void fillArray(float[] array, int offset) {
        array[offset] = x;
        array[offset + 1] = y;
        array[offset + 2] = z;
    }
}
