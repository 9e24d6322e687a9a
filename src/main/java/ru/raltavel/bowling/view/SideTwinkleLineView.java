/*
 * Builds a row of side lamps between two points. Lamp quads are drawn from a theme texture on a
 * single subdivided plane, with one twinkle particle per lamp placed at the same spots. Particle
 * start times are staggered by index, so the glow passes from lamp to lamp. Both layers skip depth
 * testing and depth writes, so they always draw in their render queues.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.Geometry;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.Node;
import ru.raltavel.anogl.ParticleGenerator;
import ru.raltavel.anogl.ParticleParams;
import ru.raltavel.anogl.ParticleSystem;
import ru.raltavel.anogl.ParticleSystemParams;
import ru.raltavel.anogl.materials.ShadelessMaterial;
import ru.raltavel.anogl.utils.mesh.MeshGenerator;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.Theme;

public class SideTwinkleLineView extends Node {

    public SideTwinkleLineView(AssetManager assetManager, final Theme theme,
                               final Vector3 pos1, final Vector3 pos2) {
        float length = pos1.distance(pos2);
        // One lamp per spacing plus one, so both ends get a lamp, e.g. length 10 and spacing 2
        // give 5 + 1 = 6 lamps.
        final int lampsCount = (int) (length / ViewConst.TWINKLE_LAMPS_SPACING) + 1;
        // Step between neighbouring lamps, e.g. with 6 lamps it is (pos2 - pos1) / 5.
        final Vector3 dp = pos2.subtract(pos1).divide(lampsCount - 1);

        ParticleSystemParams particleParams = new ParticleSystemParams();
        particleParams.numParticles = lampsCount;
        particleParams.timeRange = ViewConst.TWINKLE_TIME_RANGE;
        particleParams.colorTexture = "Textures/LampLight.png";
        particleParams.rampTexture = "Textures/SideLampRamp.png";
        particleParams.blendFunc = BlendFunc.ALPHA_PREMULT;

        ParticleGenerator particleGenerator = new ParticleGenerator() {
            // Start times spread over 1.1 seconds: dt = 1.1 / lampsCount, and lamp n starts at 1.1
            // - n * dt. With 6 lamps, lamp 0 starts at 1.1 and lamp 5 at about 0.18.
            private float lampsStartTime = 1.1F;
            private float dt = lampsStartTime / lampsCount;
            // Track themes are numbered from 1, so theme.track - 1 indexes the colour table.
            private Color color = ViewConst.TWINKLE_COLORS[theme.track - 1];

            @Override
            public void generateParticle(int n, ParticleParams particle) {
                particle.lifeTime = ViewConst.TWINKLE_LIFE_TIME;
                particle.startTime = lampsStartTime - n * dt;
                particle.endSize = ViewConst.TWINKLE_PARTICLE_SIZE;
                particle.startSize = ViewConst.TWINKLE_PARTICLE_SIZE;
                // Particle n sits on lamp n: pos1 + n * dp, which is pos2 for the last lamp.
                Vector3 pos = pos1.add(dp.multiply(n));
                particle.position[0] = pos.x;
                particle.position[1] = pos.y;
                particle.position[2] = pos.z;
                color.fillArray(particle.colorMult);
            }
        };

        ParticleSystem particleSystem = new ParticleSystem(assetManager, particleParams, particleGenerator);

        particleSystem.setRenderQueue(ViewConst.TWINKLE_LIGHTS_RENDER_QUEUE);
        // Without depth writes or depth testing, the glow is never hidden by or hides other
        // geometry.
        particleSystem.getMaterial().setDepthMask(false);
        particleSystem.getMaterial().setDepthTest(DepthTest.NONE);
        particleSystem.setEnabled(true);
        attachGeometry(particleSystem);

        Geometry lampsGeom = new Geometry();
        // The plane is one spacing longer than the line and split into lampsCount cells. With
        // length 10, spacing 2 and 6 lamps, it is 12 long with cells centred at -5, -3 … 5 from
        // the middle, matching the lamp positions.
        lampsGeom.setMesh(MeshGenerator.createPlane(ViewConst.TWINKLE_LAMPS_SPACING + length, ViewConst.TWINKLE_LAMP_SIZE, lampsCount, 1));
        lampsGeom.setRenderQueue(ViewConst.TWINKLE_LAMPS_RENDER_QUEUE);

        Material lampsMaterial = new ShadelessMaterial(assetManager, "TrackTheme" + theme.track + "/SideLamp.png");
        lampsMaterial.setBlendFunc(BlendFunc.ALPHA_PREMULT);
        lampsMaterial.setDepthMask(false);
        lampsMaterial.setDepthTest(DepthTest.NONE);
        lampsGeom.setMaterial(lampsMaterial);

        Node lampsNode = new Node();
        // Centred on the midpoint of the line and turned 90 degrees about z.
        lampsNode.setPosition(pos1.center(pos2));
        lampsNode.setRotation(0, 0, 90);
        lampsNode.attachGeometry(lampsGeom);
        addChild(lampsNode);

    }


}
