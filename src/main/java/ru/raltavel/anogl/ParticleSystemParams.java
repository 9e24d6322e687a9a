/*
 * System-wide settings read at construction by ParticleSystem and ParticleMaterial; colorTexture
 * and rampTexture must be set or ParticleMaterial throws.
 */
package ru.raltavel.anogl;

public final class ParticleSystemParams {
    public int numParticles = 1;
    public int numFrames = 1;
    public float frameDuration = 1.0f;
    public float timeRange = 100000000.0f;

    public final float[] worldVelocity = {0.0f, 0.0f, 0.0f};
    public final float[] worldAcceleration = {0.0f, 0.0f, 0.0f};

    /**
     * Picks the billboard shader with six attributes, or the 3D shader with an extra orientation.
     */
    public boolean billboard = true;
    public String colorTexture = null;
    public String rampTexture = null;
    public BlendFunc blendFunc = BlendFunc.ADD;

    public boolean editable = false;
}
