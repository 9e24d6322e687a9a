/*
 * Snowflake particle system that drops flakes straight down from a fixed height over a rectangle
 * of SNOWFALL_WIDTH by SNOWFALL_LENGTH. Each flake gets a random speed and a lifetime that makes
 * it cover the same path length. Random negative start times mean flakes are already spread along
 * their fall when the system starts. Blending is premultiplied alpha, and depth writes are off so
 * flakes do not hide one another.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.ParticleGenerator;
import ru.raltavel.anogl.ParticleParams;
import ru.raltavel.anogl.ParticleSystem;
import ru.raltavel.anogl.ParticleSystemParams;

public class SnowfallParticleSystem extends ParticleSystem {

    public SnowfallParticleSystem(AssetManager assetManager) {
        super(assetManager, getParticleSystemParams(), getParticleGenerator());

        setRenderQueue(ViewConst.VOLUME_PARTICLES_RENDER_QUEUE);
        getMaterial().setDepthMask(false);
        setEnabled(true);
    }

    private static ParticleSystemParams getParticleSystemParams() {
        ParticleSystemParams params = new ParticleSystemParams();
        params.numParticles = ViewConst.SNOWFALL_PARTICLES_COUNT;
        params.numFrames = 4;
        // A very long frame duration, so a flake's frame in practice stays the one it started
        // with.
        params.frameDuration = 100000000F;
        params.timeRange = ViewConst.SNOWFALL_LIFE_TIME;
        params.colorTexture = "Textures/Snowflake.png";
        params.rampTexture = "Textures/SnowflakeRamp.png";
        params.blendFunc = BlendFunc.ALPHA_PREMULT;
        return params;
    }

    private static ParticleGenerator getParticleGenerator() {
        ParticleGenerator generator = new ParticleGenerator() {
            @Override
            public void generateParticle(int n, ParticleParams particle) {
                // Speed is the base speed plus a uniform offset in ±SNOWFALL_VELOCITY_RANGE, e.g.
                // random 0.75 gives base + 0.5 * range.
                float velocity = ViewConst.SNOWFALL_VELOCITY + (((float) Math.random()) - 0.5F) * 2 * ViewConst.SNOWFALL_VELOCITY_RANGE;
                // Faster flakes live shorter lives, so every flake falls exactly
                // SNOWFALL_PATH_LENGTH.
                float lifeTime = ViewConst.SNOWFALL_PATH_LENGTH / velocity;
                // Start time is uniform in (-lifeTime, 0], so at startup each flake is somewhere
                // along its path.
                particle.startTime = -(float) Math.random() * lifeTime;
                particle.lifeTime = lifeTime;

                particle.endSize = ViewConst.SNOWFALL_PARTICLE_SIZE;
                particle.startSize = ViewConst.SNOWFALL_PARTICLE_SIZE;

                particle.velocity[2] = -velocity;
                // x is centred on 0 across the width; y runs from 0 to the length; all flakes
                // begin at the same height.
                particle.position[0] = (((float) Math.random()) - 0.5F) * ViewConst.SNOWFALL_WIDTH;
                particle.position[1] = ((float) Math.random()) * ViewConst.SNOWFALL_LENGTH;
                particle.position[2] = ViewConst.SNOWFALL_HEIGHT;

                particle.spinStartRange = 180;
                particle.spinSpeedRange = ViewConst.SNOWFALL_SPIN_SPEED_RANGE;

                // With frameStart 2 and range 2, flakes do not all start on the same frame.
                particle.frameStart = 2;
                particle.frameStartRange = 2;


            }
        };

        return generator;
    }


}
