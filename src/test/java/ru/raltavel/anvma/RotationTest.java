package ru.raltavel.anvma;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotationTest {
    private static final float EPS = 1e-4f;

    private static void assertPoint(Vector3 expected, Vector3 p) {
        assertEquals(expected.x, p.x, EPS);
        assertEquals(expected.y, p.y, EPS);
        assertEquals(expected.z, p.z, EPS);
    }

    @Test
    public void quaternionAgreesWithMatrix3() {
        Vector3 v = new Vector3(0.3f, -1.2f, 2.5f);
        Vector3 axis = new Vector3(1, 2, 3).normalise();
        assertPoint(new Matrix3(axis, 70).multiply(v),
                new Quaternion(axis, 70).toRotationMatrix().multiply(v));
        // Right-handed, in degrees: 30 about X lifts UNIT_Y towards UNIT_Z.
        assertPoint(new Vector3(0, 0.8660254f, 0.5f),
                new Quaternion(Vector3.UNIT_X, 30).toRotationMatrix().multiply(Vector3.UNIT_Y));
        assertPoint(new Vector3(0, 0.8660254f, 0.5f),
                new Matrix3(Vector3.UNIT_X, 30).multiply(Vector3.UNIT_Y));
        // The preview ball's qz.multiply(qx) turns by qx first, then by qz.
        Quaternion q = new Quaternion(Vector3.UNIT_Z, 40).multiply(new Quaternion(Vector3.UNIT_X, -45));
        assertPoint(new Matrix3(Vector3.UNIT_Z, 40).multiply(new Matrix3(Vector3.UNIT_X, -45).multiply(v)),
                q.toRotationMatrix().multiply(v));
    }

    @Test
    public void gutterClimbShiftPutsBoxCornerOnGutterEdge() {
        // As TrackView places the left gutter's left climb box: centre shifted by the rotated
        // corner offset, box turned by the same angle about Y; its corner then lies on the edge
        // x -7.635, z 0.
        float angle = (float) Math.asin(0.5288889408111572);
        float degrees = (float) Math.toDegrees(angle);
        float halfDepth = 0.476f * (float) Math.cos(angle) / 2;
        Vector2 shift = new Matrix2(degrees).multiply(new Vector2(0.45f, halfDepth)).abs();
        Vector3 centre = new Vector3(-7.635f + shift.x, 0, -shift.y);
        Vector3 corner = new Quaternion(Vector3.UNIT_Y, degrees).toRotationMatrix()
                .multiply(new Vector3(-0.45f, 0, halfDepth)).add(centre);
        assertPoint(new Vector3(-7.635f, 0, 0), corner);
    }
}
