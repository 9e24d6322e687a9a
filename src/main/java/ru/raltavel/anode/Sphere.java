/*
 * Geom whose getter matches the radius of World.createSphere.
 */
package ru.raltavel.anode;

public interface Sphere extends Geom {
    float getRadius();
}
