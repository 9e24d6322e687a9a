/*
 * Geom whose getters match the radius and length of World.createCapsule.
 */
package ru.raltavel.anode;

public interface Capsule extends Geom {
    float getLength();
    float getRadius();
}
