/*
 * Finds where a ray starting at origin and running along direction first meets a plane, a sphere
 * or an axis-aligned box, and returns that point, or null on a miss. Each test solves for the ray
 * parameter t and accepts only t at or above zero, so nothing behind the origin counts as a hit.
 * Hit points are built as origin + direction·t, so the point is correct even when direction is not
 * unit length.
 */
package ru.raltavel.anvma;

import java.io.Serializable;

public final class Ray implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Below this magnitude, the plane test treats the ray as parallel to the plane.
     */
    private static final float EPSILON = 0.00001f;

    public final Vector3 origin;

    public final Vector3 direction;

    public Ray(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
    }

    /**
     * Solves normal·(origin + t·direction) + d = 0 for t; e.g. normal (0,1,0), d -2, ray from
     * (0,0,0) along (0,1,0): denom 1, nom -2, t 2, point (0,2,0). It returns null when the ray is
     * near parallel or the plane lies behind the origin.
     */
    public Vector3 intersects(Plane plane) {
        Vector3 result = null;
        float denom = plane.normal.dot(direction);
        if (!(Math.abs(denom) < EPSILON)) {
            float nom = plane.normal.dot(origin) + plane.d;
            float t = -(nom / denom);
            if (t >= 0) {
                result = origin.add(direction.multiply(t));
            }
        }
        return result;
    }

    /**
     * With discardInside set and the origin inside or on the sphere, the origin itself is
     * returned. Otherwise an inside origin yields the exit point, because the nearer root is then
     * negative.
     */
    public Vector3 intersects(Sphere sphere, boolean discardInside) {
        Vector3 rayorig = origin.subtract(sphere.center);
        float radius2 = sphere.radius * sphere.radius;
        Vector3 result = null;
        if (rayorig.squaredLength() <= radius2 && discardInside) {
            result = origin;
        } else {
            // These are the coefficients of a·t² + b·t + c = 0, from putting the ray into the
            // sphere equation relative to the center; a negative discriminant means no real root,
            // so there is no hit.
            float a = direction.dot(direction);
            float b = 2 * rayorig.dot(direction);
            float c = rayorig.dot(rayorig) - radius2;
            float d = b * b - 4 * a * c;
            if (d < 0) {
                result = null;
            } else {
                float dist = (float) Math.sqrt(d);
                // The nearer root is taken first, and the farther one when the nearer lies behind
                // the origin; with both behind it, the sphere is missed. E.g. center (0,0,0),
                // radius 1, ray from (-3,0,0) along (1,0,0): a 1, b -6, c 8, d 4, t 2, point
                // (-1,0,0).
                float t = (-b - dist) / (2 * a);
                if (t < 0) {
                    t = (-b + dist) / (2 * a);
                }
                result = t < 0 ? null : origin.add(direction.multiply(t));
            }
        }
        return result;
    }

    /**
     * Only faces that the origin lies outside of and moves toward are tried, since only those can
     * be entered. A candidate is kept if it falls within that face's other two ranges and has the
     * lowest t so far. E.g. box (0,0,0)-(1,1,1), ray from (-1,0.5,0.5) along (1,0,0): only the
     * min-x face qualifies, with t 1 and point (0,0.5,0.5).
     */
    public Vector3 intersects(AxisAlignedBox box) {
        // lowt and hit record the nearest accepted face, so a later face replaces it only with a
        // smaller t.
        float lowt = 0.0f;
        float t;
        boolean hit = false;
        Vector3 hitPoint;
        Vector3 nearestHitPoint = null;
        Vector3 min = box.minimum;
        Vector3 max = box.maximum;
        // When the origin compares greater than the minimum and lesser than the maximum, the
        // origin itself is returned as the hit.
        if (origin.isGreater(min) && origin.isLesser(max)) {
            nearestHitPoint = origin;
        } else {
            if (origin.x <= min.x && direction.x > 0) {
                t = (min.x - origin.x) / direction.x;
                if (t >= 0) {
                    hitPoint = origin.add(direction.multiply(t));
                    if (hitPoint.y >= min.y && hitPoint.y <= max.y
                            && hitPoint.z >= min.z && hitPoint.z <= max.z
                            && (!hit || t < lowt)) {
                        hit = true;
                        lowt = t;
                        nearestHitPoint = hitPoint;
                    }
                }
            }
            if (origin.x >= max.x && direction.x < 0) {
                t = (max.x - origin.x) / direction.x;
                if (t >= 0) {
                    hitPoint = origin.add(direction.multiply(t));
                    if (hitPoint.y >= min.y && hitPoint.y <= max.y
                            && hitPoint.z >= min.z && hitPoint.z <= max.z
                            && (!hit || t < lowt)) {
                        hit = true;
                        lowt = t;
                        nearestHitPoint = hitPoint;
                    }
                }
            }
            if (origin.y <= min.y && direction.y > 0) {
                t = (min.y - origin.y) / direction.y;
                if (t >= 0) {
                    hitPoint = origin.add(direction.multiply(t));
                    if (hitPoint.x >= min.x && hitPoint.x <= max.x
                            && hitPoint.z >= min.z && hitPoint.z <= max.z
                            && (!hit || t < lowt)) {
                        hit = true;
                        lowt = t;
                        nearestHitPoint = hitPoint;
                    }
                }
            }
            if (origin.y >= max.y && direction.y < 0) {
                t = (max.y - origin.y) / direction.y;
                if (t >= 0) {
                    hitPoint = origin.add(direction.multiply(t));
                    if (hitPoint.x >= min.x && hitPoint.x <= max.x
                            && hitPoint.z >= min.z && hitPoint.z <= max.z
                            && (!hit || t < lowt)) {
                        hit = true;
                        lowt = t;
                        nearestHitPoint = hitPoint;
                    }
                }
            }
            if (origin.z <= min.z && direction.z > 0) {
                t = (min.z - origin.z) / direction.z;
                if (t >= 0) {
                    hitPoint = origin.add(direction.multiply(t));
                    if (hitPoint.x >= min.x && hitPoint.x <= max.x
                            && hitPoint.y >= min.y && hitPoint.y <= max.y
                            && (!hit || t < lowt)) {
                        hit = true;
                        lowt = t;
                        nearestHitPoint = hitPoint;
                    }
                }
            }
            if (origin.z >= max.z && direction.z < 0) {
                t = (max.z - origin.z) / direction.z;
                if (t >= 0) {
                    hitPoint = origin.add(direction.multiply(t));
                    if (hitPoint.x >= min.x && hitPoint.x <= max.x
                            && hitPoint.y >= min.y && hitPoint.y <= max.y
                            && (!hit || t < lowt)) {
                        // This is the last face checked, so only the hit point is updated here.
                        nearestHitPoint = hitPoint;
                    }
                }
            }
        }
        return nearestHitPoint;
    }

    @Override
    public String toString() {
        return "[origin=" + origin + ", direction=" + direction + "]";
    }
}
