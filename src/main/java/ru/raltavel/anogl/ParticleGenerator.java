/*
 * Fills a fresh ParticleParams for the particle with the given zero-based index.
 */
package ru.raltavel.anogl;

public interface ParticleGenerator {
    void generateParticle(int index, ParticleParams particleParams);
}
