/*
 * Holds three vertices and derives from them a uniformly random interior point and the triangle's
 * area.
 */
package ru.raltavel.anvma;

import java.io.Serializable;

public final class Triangle implements Serializable {
    private static final long serialVersionUID = 1L;

    public final Vector3 p1;

    public final Vector3 p2;

    public final Vector3 p3;

    public Triangle(Vector3 p1, Vector3 p2, Vector3 p3) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    /**
     * Picks barycentric weights u, v and w that sum to 1; a pair with u + v over 1 is reflected,
     * e.g. u 0.7, v 0.6 become 0.3, 0.4 with w 0.3, so no weight goes negative.
     */
    public Vector3 randomPoint() {
        float u = (float) Math.random();
        float v = (float) Math.random();
        if (u + v > 1) { // Make sure the point is actually in the triangle
            u = 1 - u;
            v = 1 - v;
        }
        float w = 1 - u - v;
        return p1.multiply(u).add(p2.multiply(v)).add(p3.multiply(w));
    }

    /**
     * Half the length of the cross product of the two edges leaving p1.
     */
    public float area() {
        final Vector3 s1 = p2.subtract(p1);
        final Vector3 s2 = p3.subtract(p1);
        return 0.5f * s1.cross(s2).length();
    }
}
