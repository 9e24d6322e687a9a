package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Immutable rotation quaternion w + xi + yj + zk, scalar part first as ODE stores it.
 */
public final class Quaternion implements Serializable {
    private static final long serialVersionUID = 1L;

    public final float w;

    public final float x;

    public final float y;

    public final float z;

    public Quaternion(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Right-handed rotation by degrees about a unit axis.
     */
    public Quaternion(Vector3 axis, float degrees) {
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        this.w = (float) Math.cos(half);
        this.x = axis.x * s;
        this.y = axis.y * s;
        this.z = axis.z * s;
    }

    /**
     * Hamilton product this·q: the rotation q first, then this.
     */
    public Quaternion multiply(Quaternion q) {
        return new Quaternion(
                w * q.w - x * q.x - y * q.y - z * q.z,
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y + y * q.w + z * q.x - x * q.z,
                w * q.z + z * q.w + x * q.y - y * q.x);
    }

    /**
     * Rotation matrix of a unit quaternion.
     */
    public Matrix3 toRotationMatrix() {
        return new Matrix3(
                1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y),
                2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x),
                2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y));
    }
}
