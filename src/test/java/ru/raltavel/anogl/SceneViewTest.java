/*
 * Checks that SceneView, driven by hand through its GL callbacks on the test thread, creates,
 * resizes and updates its scene at the right times, builds world matrices from node and geometry
 * transforms, and switches between scenes. PlaneScene counts its lifecycle calls and moves its
 * node on each update. frame() draws one frame while a helper thread moves Robolectric's clock on,
 * so the frame's wait can end. The scene is set before the surface callbacks run, and each later
 * surface change or scene switch takes effect on the next frame.
 */
package ru.raltavel.anogl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import ru.raltavel.anogl.materials.ShadelessMaterial;
import ru.raltavel.anogl.utils.mesh.MeshGenerator;
import ru.raltavel.anvma.Vector3;

/**
 * A scene drawn by SceneView, with the host's part (surface, size, frames, clock) done here as
 * GLSurfaceView's GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneViewTest {

    /**
     * A node at (frame, 0, 0) turned 90 degrees about z, holding a plane at (0, 2, 0) in it.
     */
    private static class PlaneScene extends Scene {
        /**
         * Counts of each lifecycle call, read by the test to show onCreate and onResize run once
         * per surface event while onUpdate runs once per frame.
         */
        int creates, resizes, updates;
        Node node = new Node();
        Geometry plane = new Geometry();

        @Override
        protected void onCreate(AssetManager assetManager) {
            creates++;
            plane.setMesh(MeshGenerator.createPlane(1, 1));
            plane.setMaterial(new ShadelessMaterial(assetManager, "Textures/LampLight.png"));
            plane.setPosition(new Vector3(0, 2, 0));
            node.attachGeometry(plane);
            node.setRotation(0, 0, 90);
            rootNode.addChild(node);
        }

        @Override
        protected void onResize(AssetManager assetManager) {
            resizes++;
        }

        @Override
        protected void onUpdate(AssetManager assetManager, float dt) {
            updates++;
            // The node sits at x = number of updates so far, so after n frames worldMatrix[12] is
            // n - 2 once the rotated plane offset is added.
            node.setPosition(new Vector3(updates, 0, 0));
        }
    }

    /**
     * One frame on this thread while another moves the clock on, as Scene.drawFrame waits for it.
     */
    static void frame(SceneView view) throws InterruptedException {
        // Set in finally so the clock thread stops and can be joined even if onDrawFrame throws.
        final AtomicBoolean drawn = new AtomicBoolean();
        Thread clock = new Thread(() -> {
            while (!drawn.get()) {
                // One millisecond per turn, with a yield, so the drawing thread sees the clock
                // pass its wait without a large jump.
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                Thread.yield();
            }
        });
        clock.start();
        try {
            view.onDrawFrame(null);
        } finally {
            drawn.set(true);
            clock.join();
        }
    }

    @Test
    public void drawsSceneOnHostFramesAndSwitchesScenes() throws Exception {
        SceneView view = new SceneView(RuntimeEnvironment.getApplication());
        PlaneScene scene = new PlaneScene();
        final int[] postDraws = { 0 };
        view.setScene(scene, true, () -> postDraws[0]++);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 300, 200);

        frame(view);
        // The post-draw callback has run after the first frame, and the later check shows it is
        // not run again.
        assertEquals(1, postDraws[0]);
        frame(view);
        frame(view);
        assertEquals(1, scene.creates);
        assertEquals(1, scene.resizes);
        assertEquals(3, scene.updates);
        assertEquals(1, postDraws[0]);
        // (0, 2, 0) turned 90 degrees about z is (-2, 0, 0), then moved to x = 3.
        assertEquals(1, scene.plane.worldMatrix[12], 1e-5f);
        // The rotated offset lies on the x axis, so the y translation stays 0.
        assertEquals(0, scene.plane.worldMatrix[13], 1e-5f);

        // A new size calls onResize again on the next frame; that fourth update puts x at 4 - 2 =
        // 2.
        view.onSurfaceChanged(null, 400, 200);
        frame(view);
        assertEquals(2, scene.resizes);
        assertEquals(2, scene.plane.worldMatrix[12], 1e-5f);

        PlaneScene next = new PlaneScene();
        // Passing false leaves the replaced scene alive, as the check on destroyed shows.
        view.setScene(next, false, null);
        frame(view);
        assertFalse(scene.destroyed);
        assertEquals(1, next.creates);
        // Passing true destroys the scene being replaced; the old scene is not created again and
        // resumes at its fifth update.
        view.setScene(scene, true, null);
        frame(view);
        assertTrue(next.destroyed);
        assertEquals(5, scene.updates);
    }
}
