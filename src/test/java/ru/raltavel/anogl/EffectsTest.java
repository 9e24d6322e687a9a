package ru.raltavel.anogl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.raltavel.anvma.Vector3;

/**
 * Particles and ribbon trails fed frame by frame through the scene graph, as the game's views do.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private final AssetManager assetManager = new AssetManager(RuntimeEnvironment.getApplication());
    private final Node root = new Node();
    private final RenderParams renderParams = new RenderParams();

    /**
     * Updates and draws one frame; returns what was drawn.
     */
    private List<Geometry> frame(float dt) {
        root.updateSceneGraph(dt);
        renderParams.update();
        List<Geometry> drawn = new ArrayList<Geometry>();
        root.traverseSceneGraph(drawn);
        for (Geometry geometry : drawn) {
            geometry.render(renderParams);
        }
        return drawn;
    }

    @Test
    public void particlesLiveTheirLoopTimeAtTheirNodesTimeScale() {
        ParticleSystemParams params = new ParticleSystemParams();
        params.numParticles = 4;
        params.colorTexture = "Textures/LampLight.png";
        params.rampTexture = "Textures/MineLampRamp.png";
        // Lifetime 1 with starts 0, 0.25, 0.5, 0.75: the last one ends at 1.75.
        ParticleSystem particles = new ParticleSystem(assetManager, params, (i, p) -> p.lifeTime = 1f);
        particles.setAutoDisabled(true);
        particles.setTimeScale(2);
        root.attachGeometry(particles);

        assertTrue(frame(0.25f).isEmpty());
        particles.restart();
        for (int i = 0; i < 3; i++) {
            assertEquals(1, frame(0.25f).size());
        }
        assertEquals(1.5f, particles.getTime(), 1e-6f);
        assertTrue(frame(0.25f).isEmpty());
        assertFalse(particles.enabled);
    }

    @Test
    public void ribbonGrowsAlongItsPathAndFadesAfterLifeTime() {
        RibbonTrailParams params = new RibbonTrailParams();
        params.maxElements = 10;
        params.length = 10;
        params.lifeTime = 0.5f;
        params.capTexture = "Textures/BallTrailCap.png";
        RibbonTrail trail = new RibbonTrail(assetManager, params);
        // A ball moving 2 units a frame while it is fed from.
        final boolean[] moving = { true };
        Node ball = new Node() {
            float x;

            @Override
            public void update(float dt) {
                if (moving[0]) {
                    x += 2;
                    trail.updateTrail(new Vector3(x, 0, 0), Color.WHITE);
                }
            }
        };
        ball.attachGeometry(trail);
        root.addChild(ball);

        // The first point starts the trail; it shows from the second on.
        assertTrue(frame(0.125f).isEmpty());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, frame(0.125f).size());
        }
        // Segments of length 1 (10 / 10 elements) reach the newest point, x = 8.
        float maxX = 0;
        float[] vertices = trail.mesh.getVerticesData();
        for (int vi = 0; vi < vertices.length; vi += trail.mesh.getVerticesStride()) {
            maxX = Math.max(maxX, vertices[vi]);
        }
        assertEquals(8f, maxX, 1e-5f);

        // The newest point was made at trail time 0.25 and is 0.5 old at 0.75.
        moving[0] = false;
        for (int i = 0; i < 3; i++) {
            assertEquals(1, frame(0.125f).size());
        }
        assertTrue(frame(0.125f).isEmpty());
    }
}
