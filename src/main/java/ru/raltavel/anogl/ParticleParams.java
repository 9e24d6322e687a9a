/*
 * Holds one particle's base values and their ranges, filled in by a ParticleGenerator.
 * ParticleSystem adds a random offset within ±range to each value that has a matching range field.
 */
package ru.raltavel.anogl;

public final class ParticleParams {
    public float frameStart = 0.0f;
    public float frameStartRange = 0.0f;
    /**
     * Null makes ParticleSystem assign index * lifeTime / numParticles, which spreads start times
     * evenly.
     */
    public Float startTime = null;
    public float lifeTime = 1.0f;
    public float lifeTimeRange = 0.0f;
    public float startSize = 1.0f;
    public float startSizeRange = 0.0f;
    public float endSize = 1.0f;
    public float endSizeRange = 0.0f;

    public final float[] position = {0.0f, 0.0f, 0.0f};
    public final float[] positionRange = {0.0f, 0.0f, 0.0f};
    public final float[] velocity = {0.0f, 0.0f, 0.0f};
    public final float[] velocityRange = {0.0f, 0.0f, 0.0f};
    public final float[] acceleration = {0.0f, 0.0f, 0.0f};
    public final float[] accelerationRange = {0.0f, 0.0f, 0.0f};
    /**
     * Spin values are given in degrees and are converted to radians when the vertices are built.
     */
    public float spinStart = 0.0f;
    public float spinStartRange = 0.0f;
    public float spinSpeed = 0.0f;
    public float spinSpeedRange = 0.0f;
    public final float[] colorMult = {1.0f, 1.0f, 1.0f, 1.0f};
    public final float[] colorMultRange = {0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Used only by non-billboard systems, and copied without any random offset.
     */
    public final float[] orientation = {0.0f, 0.0f, 0.0f, 1.0f};
}
