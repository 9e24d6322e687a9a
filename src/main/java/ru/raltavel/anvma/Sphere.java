package ru.raltavel.anvma;

import java.io.Serializable;

/**
 * Sphere of the points within radius of center.
 */
public final class Sphere implements Serializable {
    private static final long serialVersionUID = 1L;

    public final Vector3 center;

    public final float radius;

    public Sphere(Vector3 center, float radius) {
        this.center = center;
        this.radius = radius;
    }
}
