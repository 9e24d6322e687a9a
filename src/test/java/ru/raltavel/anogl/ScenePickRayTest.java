package ru.raltavel.anogl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.raltavel.anvma.Plane;
import ru.raltavel.anvma.Vector2;
import ru.raltavel.anvma.Vector3;

/**
 * The pick rays and screen projection of Scene over the matrices of RenderParams, with the
 * camera and planes of the bowling scene.
 */
public class ScenePickRayTest {
    private static final float EPS = 1e-3f;

    private static final Plane LANE_PLANE = new Plane(0, 0, 1, 0);

    private static Scene scene() {
        Scene scene = new Scene() {
        };
        scene.width = 300;
        scene.height = 200;
        scene.renderParams = new RenderParams();
        scene.renderParams.setLookAt(new Vector3(0, -10, 5), Vector3.ZERO, Vector3.UNIT_Z);
        scene.renderParams.makeFrustum(45, 1.5f, 1, 100);
        scene.renderParams.update();
        return scene;
    }

    private static void assertPoint(float x, float y, float z, Vector3 p) {
        assertEquals(x, p.x, EPS);
        assertEquals(y, p.y, EPS);
        assertEquals(z, p.z, EPS);
    }

    @Test
    public void pickRayFindsLanePointUnderItsScreenProjection() {
        Scene scene = scene();
        assertPoint(0, 0, 0, scene.getWorldPickRay(150, 100).intersects(LANE_PLANE));
        Vector2 screen = scene.getScreenProjection(new Vector3(2, 3, 0));
        // Right of centre and, being farther down the lane, above it on screen (y grows down).
        assertEquals(true, screen.x > 150 && screen.y < 100);
        assertPoint(2, 3, 0, scene.getWorldPickRay(screen.x, screen.y).intersects(LANE_PLANE));
        // In view space the camera looks down -z: the throw trail plane z = -3 is met at the centre.
        assertPoint(0, 0, -3, scene.getViewPickRay(150, 100).intersects(new Plane(0, 0, 1, 3)));
        assertPoint(0, -10, 5, scene.renderParams.viewToWorldVec(Vector3.ZERO));
    }

    @Test
    public void reflectionMirrorsCameraInPlane() {
        Scene scene = scene();
        Vector2 before = scene.getScreenProjection(new Vector3(1, 0, 2));
        // Mirror plane z = 2 (normal (0,0,-1), d 2): the eye at z 5 goes to z -1, and a point on
        // the mirror stays under the same pixel.
        scene.renderParams.enableReflection(new Plane(0, 0, -1, 2));
        scene.renderParams.update();
        float[] eye = scene.renderParams.cameraPositionWorld;
        assertPoint(0, -10, -1, new Vector3(eye[0], eye[1], eye[2]));
        Vector2 after = scene.getScreenProjection(new Vector3(1, 0, 2));
        assertEquals(before.x, after.x, EPS);
        assertEquals(before.y, after.y, EPS);
    }
}
