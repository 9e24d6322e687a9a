/*
 * Checks Ray's intersections with a plane, a sphere and an axis-aligned box. Each returns null on
 * a miss and the nearest hit point otherwise. When the ray starts inside a solid, the returned
 * value is the ray's own origin object, unless the sphere flag is false, which asks for the exit
 * point instead.
 */
package ru.raltavel.anvma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RayTest {
    private static final float EPS = 1e-4f;

    private static void assertPoint(float x, float y, float z, Vector3 p) {
        assertEquals(x, p.x, EPS);
        assertEquals(y, p.y, EPS);
        assertEquals(z, p.z, EPS);
    }

    @Test
    public void rayParallelToOrFacingAwayFromLaneMissesIt() {
        Plane lane = new Plane(0, 0, 1, 0);
        // From z = 5, a ray along Y runs parallel to the lane and one along +Z heads away from it;
        // both give null.
        assertNull(new Ray(new Vector3(0, 0, 5), Vector3.UNIT_Y).intersects(lane));
        assertNull(new Ray(new Vector3(0, 0, 5), Vector3.UNIT_Z).intersects(lane));
    }

    @Test
    public void sphereGivesNearSideOrOriginInside() {
        Sphere sphere = new Sphere(new Vector3(1, 2, 3), 2);
        // The sphere centred at (1, 2, 3) with radius 2, met from z = -5 along +Z, is entered at z
        // = 3 - 2 = 1.
        assertPoint(1, 2, 1, new Ray(new Vector3(1, 2, -5), Vector3.UNIT_Z).intersects(sphere, true));
        // The line x = 4 is 3 from the centre, beyond the radius of 2.
        assertNull(new Ray(new Vector3(4, 2, -5), Vector3.UNIT_Z).intersects(sphere, true));
        assertNull(new Ray(new Vector3(1, 2, -5), new Vector3(0, 0, -1)).intersects(sphere, true));
        Vector3 inside = new Vector3(1, 2, 3.5f);
        Ray fromInside = new Ray(inside, Vector3.UNIT_Z);
        // Same object, not just an equal point: an origin inside the sphere is returned as it is.
        assertSame(inside, fromInside.intersects(sphere, true));
        // With false, the exit point z = 3 + 2 = 5 is given.
        assertPoint(1, 2, 5, fromInside.intersects(sphere, false));
    }

    @Test
    public void boxGivesNearestFaceWithinExtents() {
        AxisAlignedBox box = new AxisAlignedBox(Vector3.ZERO, new Vector3(1, 1, 1));
        assertPoint(0, 0.5f, 0.5f,
                new Ray(new Vector3(-5, 0.5f, 0.5f), Vector3.UNIT_X).intersects(box));
        // The x = 0 face is met at y = -1, outside the box, so the y = 0 face is the hit.
        assertPoint(0.5f, 0, 0.5f,
                new Ray(new Vector3(-1, -3, 0.5f), new Vector3(1, 2, 0)).intersects(box));
        // A ray along Y from x = -5 never comes within the box's x extent.
        assertNull(new Ray(new Vector3(-5, 0.5f, 0.5f), Vector3.UNIT_Y).intersects(box));
        Vector3 inside = new Vector3(0.5f, 0.5f, 0.5f);
        assertSame(inside, new Ray(inside, Vector3.UNIT_X).intersects(box));
    }
}
