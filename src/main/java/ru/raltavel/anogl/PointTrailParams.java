/*
 * Settings for a point trail: pool size, colour, width, spacing, lifetime.
 */
package ru.raltavel.anogl;

public class PointTrailParams {
    public int numParticles = 100;
    public Color color = Color.WHITE;
    public float width = 1f;
    public float step = 0.5f;
    public float lifeTime = 1f;
}
